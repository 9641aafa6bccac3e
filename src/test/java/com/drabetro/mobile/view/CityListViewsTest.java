/*
 * Checks the city chooser's two views. PinnedSectionAdapter regroups an ArrayAdapter of CityItem
 * into letter sections, and BladeView turns touch heights on its letter strip into letters for its
 * listener.
 */
package com.drabetro.mobile.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;

import com.drabetro.mobile.special.BladeView;
import com.drabetro.mobile.special.CityItem;
import com.drabetro.mobile.special.PinnedSectionAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CityListViewsTest {

    /** Rows follow the chooser's letter offsets: "#" first, then letters in order, each keeping its cities' order. */
    @Test
    public void sectionsAreGroupedInTheOrderOfTheChoosersOffsets() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The cities arrive out of order. Names not starting with a Latin letter go to the "#"
        // section ahead of A and B and keep their input order, so 云浮 comes before 广州.
        List<CityItem> cities = Arrays.asList(new CityItem("Bj", "a"), new CityItem("云浮", "a"),
                new CityItem("Ax", "b"), new CityItem("Bk", "b"), new CityItem("广州", "c"));
        PinnedSectionAdapter adapter = new PinnedSectionAdapter(activity.getLayoutInflater(),
                new ArrayAdapter<CityItem>(activity, 0, cities), activity);

        List<String> names = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(adapter.getItem(i).name);
        }
        assertEquals(Arrays.asList("云浮", "广州", "Ax", "Bj", "Bk"), names);
        // Row 2 (Ax) opens the A section and row 3 (Bj) the B section, while row 4 (Bk) continues
        // B.
        assertTrue(adapter.isSectionStart(2));
        assertTrue(adapter.isSectionStart(3));
        assertFalse(adapter.isSectionStart(4));
    }

    @Test
    public void bladeViewReportsTheTouchedLetter() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BladeView blade = new BladeView(activity);
        // The expected letters fit 27 entries, "#" and A to Z, of 10 pixels each over a 270-pixel
        // height. y 5 falls in entry 0 "#", y 25 in entry 2 "B" and y 269 in entry 26 "Z".
        blade.layout(0, 0, 30, 270);
        final List<String> letters = new ArrayList<String>();
        blade.setOnItemClickListener(new BladeView.LetterChangeListener() {
            @Override
            public void onLetterChanged(String letter) {
                letters.add(letter);
            }
        });
        // The down event and each move report the letter under the finger. A never appears because
        // no event lands in its band.
        blade.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 15, 5, 0));
        blade.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 15, 25, 0));
        blade.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 15, 269, 0));
        assertEquals(Arrays.asList("#", "B", "Z"), letters);
    }
}
