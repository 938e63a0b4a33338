/*
 * Tests the filter screens' result: the filters still selected and the sort order handed back to
 * the caller. registerService runs before each test, so every request these screens send gets an
 * answer from a main-looper handler. filter builds FilterModel instances from a hand-written
 * Parcel, which must match the field order CREATOR reads. One test removes a single filter on
 * FilterActivity3 by tapping its row; the other clears everything on FilterActivity2 and expects
 * an empty list and an empty sort.
 */
package com.brivadex.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcel;
import android.os.RemoteException;
import android.widget.LinearLayout;

import com.brivadex.R;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import plobalapps.android.baselib.model.FilterModel;
import plobalapps.android.baselib.model.SortItems;

@RunWith(RobolectricTestRunner.class)
public class FilterActivityTest {

    /** The host's part: the request service, answering the sort-options request (12) with no options. */
    @Before
    public void registerService() {
        Messenger service = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Every request code gets the same answer, with its what copied back.
                Message reply = Message.obtain(null, msg.what);
                Bundle data = new Bundle();
                data.putBoolean("REQUEST_STATUS", true);
                // The key is a resource string; the value is an empty serialized SortItems list.
                data.putSerializable(RuntimeEnvironment.getApplication().getString(R.string.avail_soting_type_list), new ArrayList<SortItems>());
                reply.setData(data);
                try {
                    msg.replyTo.send(reply);
                } catch (RemoteException e) {
                    throw new AssertionError(e);
                }
            }
        });
        // The intent and ComponentName below must carry this same class name for the shadow to
        // hand the binder to the screens' bind.
        String name = "plobalapps.android.baselib.service.RequestService";
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setClassName(RuntimeEnvironment.getApplication(), name),
                new ComponentName(RuntimeEnvironment.getApplication(), name), service.getBinder());
    }

    /** A filter named so, read from a parcel (the model has no setters). */
    private static FilterModel filter(String name) {
        Parcel parcel = Parcel.obtain();
        // Fields are written in the order CREATOR reads them: the name, an empty typed list, then
        // the int 1. Changing the order or the count breaks the read.
        parcel.writeString(name);
        parcel.writeTypedList(new ArrayList<android.os.Parcelable>());
        parcel.writeInt(1);
        // Rewinds to the start; without it, createFromParcel would read from the end of the
        // written data.
        parcel.setDataPosition(0);
        FilterModel model = FilterModel.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return model;
    }

    @Test
    public void applyReturnsTheFiltersLeftAndTheSortOrder() {
        String listKey = RuntimeEnvironment.getApplication().getString(R.string.list);
        ArrayList<FilterModel> filters = new ArrayList<>();
        filters.add(filter("color"));
        filters.add(filter("size"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FilterActivity3.class)
                .putParcelableArrayListExtra(listKey, filters)
                .putExtra("sort_order", "PRICE");
        FilterActivity3 activity = Robolectric.buildActivity(FilterActivity3.class, intent).setup().get();

        LinearLayout rows = activity.findViewById(R.id.filter_filters_layout);
        // One row per filter passed in: "color" and "size" make 2.
        assertEquals(2, rows.getChildCount());
        // Tapping the first row's detail text removes "color", so only "size" is left in the
        // result.
        rows.getChildAt(0).findViewById(R.id.two_line_detail_textView).performClick();
        activity.findViewById(R.id.filter_apply_button).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        ArrayList<FilterModel> left = result.getParcelableArrayListExtra(listKey);
        assertEquals(1, left.size());
        assertEquals("size", left.get(0).getName());
        // A sort order passed in and left untouched comes back unchanged.
        assertEquals("PRICE", result.getStringExtra("sort_order"));
    }

    @Test
    public void clearAllDropsTheFiltersAndTheSort() {
        String listKey = RuntimeEnvironment.getApplication().getString(R.string.list);
        ArrayList<FilterModel> filters = new ArrayList<>();
        filters.add(filter("color"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FilterActivity2.class)
                .putParcelableArrayListExtra(listKey, filters)
                .putExtra("sort_order", "PRICE");
        FilterActivity2 activity = Robolectric.buildActivity(FilterActivity2.class, intent).setup().get();

        activity.findViewById(R.id.filter_clear_all_button).performClick();
        // Apply is pressed after clear all, as in the first test, and the result intent is then
        // read.
        activity.findViewById(R.id.filter_apply_button).performClick();

        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(0, result.getParcelableArrayListExtra(listKey).size());
        // an empty sort, so that the list drops its sort (ProductActivity reads only a sort given)
        assertEquals("", result.getStringExtra("sort_order"));
    }
}
