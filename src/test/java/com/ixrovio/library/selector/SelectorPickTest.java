/*
 * Shows selector pick dialogs on a bare FragmentActivity and records what the shared
 * OnDataPickedListener receives: each callback appends its name to calls, and a pick also stores
 * the entries, key, value and position. Selectors come from the SelectorManager singleton, so each
 * test first sets selected to a known value. open shows the dialog and returns its list, tapRow
 * and press act on it, and dialog() finds it by the DataPickDialog tag, which is null once it has
 * closed.
 */
package com.ixrovio.library.selector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.ixrovio.library.R;
import com.ixrovio.library.selector.listener.OnDataPickedListener;
import com.ixrovio.library.selector.manager.SelectorManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The pick dialog of the selectors as the screens use it (single pick, multi pick, clear, back)
 * and the match-gender flag sums that the gender filter rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectorPickTest {

    private FragmentActivity activity;
    /**
     * Callback names in order, so a test can check both count and sequence.
     */
    private final List<String> calls = new ArrayList<>();
    private Set<Map.Entry<String, String>> pickedEntries;
    private String pickedKey;
    private String pickedValue;
    private int pickedPosition;

    private final OnDataPickedListener listener = new OnDataPickedListener() {
        @Override
        public void onDataPicked(Set<Map.Entry<String, String>> entries, String key, String value, int position) {
            calls.add("picked");
            pickedEntries = entries;
            pickedKey = key;
            pickedValue = value;
            pickedPosition = position;
        }

        @Override
        public void back() {
            calls.add("back");
        }

        @Override
        public void clear() {
            calls.add("clear");
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @Test
    public void singlePickReportsKeyAndLabelAndIsTickedWhenReopened() {
        SelectorBase religion = SelectorManager.getInstance().getReligion();
        // Clears any pick left on the shared selector so no row starts ticked.
        religion.selected = null;

        ListView list = open(religion, false);
        tapRow(list, 0);
        // In single mode the second tap replaces the first, so only row 2 is reported: key 3,
        // label Catholic, position 2.
        tapRow(list, 2);
        press(R.id.btnConfirm);

        assertEquals(1, calls.size());
        assertEquals("3", pickedKey);
        assertEquals("Catholic", pickedValue);
        assertEquals(2, pickedPosition);
        assertEquals(1, pickedEntries.size());
        assertNull("the dialog closes", dialog());

        // The screens store the key and show getData() of it; reopening ticks the stored row.
        religion.selected = pickedKey;
        assertEquals("Catholic", religion.getData());
        list = open(religion, false);
        assertTrue(list.isItemChecked(2));
        assertFalse(list.isItemChecked(0));
    }

    @Test
    public void multiPickReportsFlagSumThatDecodesToTheSameLabels() {
        SelectorManager.MustacheMatchGender seeking = SelectorManager.getInstance().getMatchGender();
        // Starts from the default seeking for a man, which the dialog shows ticked at row 1.
        seeking.selected = seeking.matchGender4Male;

        ListView list = open(seeking, true);
        assertTrue("stored pick is ticked", list.isItemChecked(1));
        tapRow(list, 0);
        // Tapping row 2 twice ticks and unticks it, so rows 0 and 1 remain: keys 1 and 2, labels
        // Men and Women.
        tapRow(list, 2);
        tapRow(list, 2);
        press(R.id.btnConfirm);

        assertEquals(1, calls.size());
        assertEquals("Men, Women", pickedValue);
        assertEquals("1,2", pickedKey);
        assertEquals(2, pickedEntries.size());
        // The reported sum is the sum of the picked keys, as the gender filter adds them up.
        int keySum = 0;
        for (Map.Entry<String, String> entry : pickedEntries) {
            keySum += Integer.parseInt(entry.getKey());
        }
        // In multi mode the position argument carries the key sum, here 1 + 2 = 3, and storing
        // that sum as selected must decode back to the same labels.
        assertEquals(keySum, pickedPosition);
        seeking.selected = pickedPosition + "";
        assertEquals(pickedValue, seeking.getData(1));
    }

    @Test
    public void clearAndBackReportNoPick() {
        SelectorBase marital = SelectorManager.getInstance().getMaritalStatus();
        // An empty selected value means nothing is stored.
        marital.selected = "";

        // Clear reports clear even after a row was ticked, Back reports back, and confirming a
        // single pick with no row ticked reports clear as well.
        tapRow(open(marital, true), 1);
        press(R.id.btnClear);
        open(marital, true);
        press(R.id.btnBack);
        open(marital, false);
        press(R.id.btnConfirm);

        assertEquals("[clear, back, clear]", calls.toString());
        assertNull(dialog());
    }

    @Test
    public void matchGenderFlagSums() {
        SelectorManager manager = SelectorManager.getInstance();
        SelectorManager.MustacheMatchGender seeking = manager.getMatchGender();
        // totalKey is the sum of all flags, so every key must be contained in it.
        int total = Integer.parseInt(seeking.totalKey);
        for (Map.Entry<String, String> entry : seeking.getCacheDataList()) {
            assertTrue(seeking.isContains(total, Integer.parseInt(entry.getKey())));
        }
        assertEquals("Men, Women, Couples", seeking.getData(seeking.totalKey, 1));
        // 5 holds flags 4 and 1, so 4 is contained and 2 is not.
        assertTrue(seeking.isContains(5, 4));
        assertFalse(seeking.isContains(5, 2));

        // Each own gender's default seeking, as AppUtils.getMatchGender picks it.
        assertTrue(manager.getGender().isMale("1") && !manager.getGender().isFemale("1"));
        assertEquals("Women", seeking.getData(seeking.matchGender4Male, 1));
        assertTrue(manager.getGender().isFemale("2"));
        assertEquals("Men", seeking.getData(seeking.matchGender4Female, 1));
        assertTrue(manager.getGender().isCouple("4"));
        assertEquals("Couples", seeking.getData(seeking.matchGender4Couple, 1));
        // The gender selector's label is singular, unlike the seeking labels.
        assertEquals("Woman", manager.getGender().getData("2"));
    }

    private ListView open(SelectorBase selector, boolean isMulti) {
        selector.showDataPickDialog(activity.getSupportFragmentManager(), R.string.You_can_select_multiple, isMulti, listener);
        // Idling lets the dialog fragment's show transaction commit, so the tag lookup finds it.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("the dialog shows", dialog());
        return dialog().getDialog().findViewById(R.id.lvData);
    }

    private DialogFragment dialog() {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DataPickDialog");
    }

    private void tapRow(ListView list, int position) {
        // getChildAt counts only rows on screen, hence the offset by the first visible position; a
        // row off screen fails the assertion.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertNotNull("row " + position + " is shown", row);
        // performItemClick runs the list's item click listener as a tap would.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    private void press(int buttonId) {
        assertTrue(dialog().getDialog().findViewById(buttonId).performClick());
        // Idling after the click lets the dialog's dismissal take effect before dialog() is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
