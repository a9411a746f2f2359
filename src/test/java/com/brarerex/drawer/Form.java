package com.brarerex.drawer;

import android.view.View;
import android.widget.EditText;

/** Types into the forms of the drawer's pages and reads their fields. */
final class Form {

    private Form() {
    }

    /** Types the texts into the fields named by ids, in order. */
    static void fill(View root, int[] ids, String... texts) {
        for (int i = 0; i < ids.length; i++) {
            field(root, ids[i]).setText(texts[i]);
        }
    }

    static EditText field(View root, int id) {
        return (EditText) root.findViewById(id);
    }

    /** The error a field shows, or null. */
    static String error(View root, int id) {
        CharSequence error = field(root, id).getError();
        return error == null ? null : error.toString();
    }
}
