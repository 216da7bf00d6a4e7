package nic.hp.vendorpayment;

import android.content.Intent;
import android.widget.Spinner;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class MainActivityTest extends AppTestBase {

    @Test
    public void showsFormWithYearsFromCurrentFinancialYearDownTo2016() {
        MainActivity activity = start(MainActivity.class, new Intent());
        assertNotNull(activity.findViewById(R.id.editText1));
        assertNotNull(activity.findViewById(R.id.editText2));
        Spinner years = activity.findViewById(R.id.yearSpinner);
        int current = Integer.parseInt(currentFinancialYear());
        assertEquals(current - 2016 + 1, years.getCount());
        assertEquals(Integer.toString(current), years.getItemAtPosition(0));
        assertEquals("2016", years.getItemAtPosition(years.getCount() - 1));
    }
}
