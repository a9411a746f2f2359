/*
 * Each public method builds a Retrofit client for the member service, turns its arguments into a
 * request and enqueues it, so the call runs in the background and the result reaches the caller's
 * Callback. Gson converts request and response bodies to and from the model classes. Login and OTP
 * send a map whose keys become the JSON field names; sign-up sends its model object as the body;
 * profile and attendance put the member id into the URL path. A new client is built on every call,
 * and nothing is kept between requests.
 */
package com.brarerex.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.brarerex.R;
import com.brarerex.model.login.UserLoginResponse;
import com.brarerex.model.otp.RegisterOTPResponse;
import com.brarerex.model.profile.CTMAttendanceData;
import com.brarerex.model.profile.CTMProfileResponse;
import com.brarerex.model.register.PostUserSignUpData;
import com.brarerex.model.register.PosteUserRegistrationResponse;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Client of the member service (login, OTP check, sign-up, profile and attendance). The base URL
 * is the string resource member_service_url; callbacks run on the main thread.
 */
public class AttendanceService {

    /**
     * Retrofit implements this interface; the paths are relative to the base URL, which Retrofit 2
     * requires to end with "/".
     */
    private interface MemberApi {

        @POST("login")
        Call<UserLoginResponse> login(@Body Map<String, String> credentials);

        @POST("validateotp")
        Call<RegisterOTPResponse> validateOtp(@Body Map<String, String> otpData);

        @POST("signup")
        Call<PosteUserRegistrationResponse> signUp(@Body PostUserSignUpData signUpData);

        @GET("profile/{ctmId}")
        Call<CTMProfileResponse> getMemberProfile(@Path("ctmId") String ctmId);

        @GET("attendance/{ctmId}")
        Call<CTMAttendanceData> getMemberAttendance(@Path("ctmId") String ctmId);
    }

    private static MemberApi getApi(Context context) {
        // Retrofit hands each callback to this executor, which posts it to the main looper's
        // queue, so it runs after the current UI work rather than on the network thread.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(context.getString(R.string.member_service_url))
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        mainHandler.post(command);
                    }
                })
                .build()
                .create(MemberApi.class);
    }

    public static void login(Context context, String ctmId, String password, Callback<UserLoginResponse> callback) {
        Map<String, String> credentials = new HashMap<>();
        // Sent as the JSON object {"CtmId": ..., "Password": ...}; the keys are the field names as
        // written.
        credentials.put("CtmId", ctmId);
        credentials.put("Password", password);
        getApi(context).login(credentials).enqueue(callback);
    }

    public static void validateOtp(Context context, String mobileNumber, String otp, Callback<RegisterOTPResponse> callback) {
        Map<String, String> otpData = new HashMap<>();
        otpData.put("MobileNumber", mobileNumber);
        otpData.put("Otp", otp);
        getApi(context).validateOtp(otpData).enqueue(callback);
    }

    public static void signUp(Context context, PostUserSignUpData signUpData, Callback<PosteUserRegistrationResponse> callback) {
        getApi(context).signUp(signUpData).enqueue(callback);
    }

    public static void getMemberProfile(Context context, String ctmId, Callback<CTMProfileResponse> callback) {
        // Retrofit URL-encodes ctmId as it puts it into the path, so special characters cannot
        // change the path.
        getApi(context).getMemberProfile(ctmId).enqueue(callback);
    }

    public static void getMemberAttendance(Context context, String ctmId, Callback<CTMAttendanceData> callback) {
        getApi(context).getMemberAttendance(ctmId).enqueue(callback);
    }
}
