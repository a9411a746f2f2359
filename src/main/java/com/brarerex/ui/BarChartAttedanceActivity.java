/*
 * Shows the signed-in member's attendance as a three-bar chart, together with the member id and
 * joining date. onCreate binds the views and, only when AppUtils confirms a connection, shows the
 * loader and calls fetchAttendance. The Retrofit callback stores the id, date and percentages in
 * fields and then calls populateChart, which reads those fields, so they must be set first.
 * Retrofit delivers these callbacks on the main thread on Android, which is why views are updated
 * directly inside them.
 */
package com.brarerex.ui;

import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.brarerex.R;
import com.brarerex.network.AttendanceService;
import com.brarerex.utils.AppUtils;
import com.brarerex.utils.PreferenceStore;
import com.brarerex.model.profile.CTMAttendanceData;
import com.brarerex.model.profile.CTMAttendanceList;
import com.brarerex.model.profile.CTMAttendanceResponse;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.util.ArrayList;

public class BarChartAttedanceActivity extends LoaderActivity {

    BarChart barChart;
    /**
     * Rebuilt on each populateChart call: values holds the 3, 6 and 12 month percentages, and
     * barEntries and labels follow the same index order.
     */
    int[] values;
    ArrayList<BarEntry> barEntries;
    ArrayList<String> labels;
    CoordinatorLayout coordinatorLayout;
    CTMAttendanceList percentages;

    private String ctmId;
    private String joiningDate;

    private TextView ctmIdText;
    private TextView joinedDateText;
    private TextView noDataText;

    private void fetchAttendance() {
        // The member id is whatever is stored under SP_LOGIN_CTMID; the request is sent with that
        // value as it is.
        String memberId = PreferenceStore.getString(getApplicationContext(), "SP_LOGIN_CTMID");

        AttendanceService.getMemberAttendance(getApplicationContext(), memberId, new Callback<CTMAttendanceData>() {
            @Override
            public void onResponse(Call<CTMAttendanceData> call, Response<CTMAttendanceData> response) {
                CTMAttendanceData apiResponse = response.body();
                // A null body, as Retrofit gives for an unsuccessful HTTP status, is reported by
                // snackbar instead of drawing anything.
                if (apiResponse != null) {
                    hideLoader();
                    CTMAttendanceResponse attendanceResponse = apiResponse.getGetMemeberAttendanceResult();
                    if (attendanceResponse != null) {
                        // Fields are set before populateChart because it reads them rather than
                        // taking parameters.
                        ctmId = attendanceResponse.CtmId;
                        joiningDate = attendanceResponse.JoiningDate;
                        percentages = attendanceResponse.getPercentages();
                        populateChart();
                    } else {
                        AppUtils.showSnackbar(coordinatorLayout, "Error with Response!!");
                    }
                } else {
                    hideLoader();
                    AppUtils.showSnackbar(coordinatorLayout, "Error with Response!!");
                }
            }

            @Override
            public void onFailure(Call<CTMAttendanceData> call, Throwable t) {
                // Network or conversion failure: hides the loader and asks the user to retry with
                // a toast.
                hideLoader();
                Toast.makeText(getApplicationContext(), "Please try again!!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void populateChart() {
        ctmIdText.setText("Member ID:\n" + ctmId);
        String formattedDate = AppUtils.formatDate(joiningDate);
        joinedDateText.setText("Joined Date:\n" + formattedDate);

        // Three slots: index 0 is 3 months, 1 is 6 months, 2 is 12 months; ints start at 0.
        values = new int[3];
        if (percentages != null) {
            values[0] = percentages.getThreeMonths();
            values[1] = percentages.getSixMonths();
            values[2] = percentages.getTwelveMonths();

            labels = new ArrayList<>();
            labels.add("3 Months");
            labels.add("6 Months");
            labels.add("12 Months");

            barEntries = new ArrayList<>();

            for (int i = 0; i < values.length; i++) {
                // Each entry takes the value and its slot index as the x position, matching the
                // label at the same index; values {80, 65, 90} give bars at x 0, 1 and 2 labelled
                // 3, 6 and 12 Months.
                BarEntry entry = new BarEntry(values[i], i);
                barEntries.add(entry);
            }

            // All three at zero counts as no data: the chart is hidden and the text shown. A
            // single non-zero value, such as {0, 0, 40}, is enough to draw all three bars.
            if (values[0] == 0 && values[1] == 0 && values[2] == 0) {
                barChart.setVisibility(View.GONE);
                noDataText.setVisibility(View.VISIBLE);
                AppUtils.showSnackbar(coordinatorLayout, "Data not available!!");
            } else {
                noDataText.setVisibility(View.GONE);
                barChart.setVisibility(View.VISIBLE);
                BarDataSet bardataset = new BarDataSet(barEntries, "Percentage");
                bardataset.setColors(ColorTemplate.COLORFUL_COLORS);

                // BarData pairs the label list with the data set, so labels need one entry for
                // each x index used.
                BarData data = new BarData(labels, bardataset);
                barChart.setData(data);
                barChart.setDescription("");
                // Bars grow upward over 2000 milliseconds.
                barChart.animateY(2000);
            }
        } else {
            // With no percentage set at all, the chart is hidden and its own placeholder text
            // cleared, so only noDataText shows.
            barChart.setVisibility(View.GONE);
            noDataText.setVisibility(View.VISIBLE);
            barChart.setNoDataText("");
            AppUtils.showSnackbar(coordinatorLayout, "Data not available!!");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendence);

        barChart = (BarChart) findViewById(R.id.bargraph);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.brarerex_attendence);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The Up arrow closes the screen directly instead of going through onBackPressed.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        ctmIdText = (TextView) findViewById(R.id.ctmIDTV);
        joinedDateText = (TextView) findViewById(R.id.joinedDateTV);
        noDataText = (TextView) findViewById(R.id.noDataTV);

        // The loader is shown only when connected; if not, nothing is fetched and the chart area
        // stays empty.
        AppUtils.checkConnection(this, new AppUtils.ActionCallback() {
            @Override
            public void onConnected() {
                showLoader();
                fetchAttendance();
            }

            @Override
            public void onNotConnected() {
                //Do nothing
            }
        });
    }
}
