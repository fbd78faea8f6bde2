package com.obdeza.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;

public class RegisterTest extends AppTest {

    private static void type(android.app.Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    @Test
    public void stepOneRefusesEmptyFields() {
        RegisterActivity a = launch(RegisterActivity.class);
        click(a, R.id.btn_next);
        String pesan = dialogText(R.id.tv_pesan_error);
        assertTrue(pesan, pesan.contains("nama lengkap"));
        assertTrue(pesan, pesan.contains("alamat email"));
    }
}
