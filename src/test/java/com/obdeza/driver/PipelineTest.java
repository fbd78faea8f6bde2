package com.obdeza.driver;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PipelineTest extends AppTest {
    @Test
    public void mainShowsDriver() throws Exception {
        loginAs(1);
        MainActivity a = launch(MainActivity.class);
        assertEquals("Budi Santoso", text(a, R.id.tv_nama));
    }
}
