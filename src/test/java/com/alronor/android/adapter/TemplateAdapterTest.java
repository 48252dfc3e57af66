/*
 * Drives a TemplateAdapter inside a minimal host activity, with the test backend started before
 * each test and stopped after it. The test logs a user in and builds two models that carry
 * different template types. It gives them to the adapter on the host's list and forces a layout so
 * the rows exist. It then checks that each row shows its bean's text. It also checks that taps on
 * the follow button and on whole rows either change the backend store or start the expected
 * screen.
 */
package com.alronor.android.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendServer;

import com.alronor.android.bean.NotifyBean;
import com.alronor.android.bean.PersonBean;
import com.alronor.android.model.TemplateType;
import com.alronor.android.testing.Backend;
import com.alronor.android.testing.Clicks;
import com.alronor.base.activity.BaseActivity;
import com.alronor.base.model.Model;
import com.alronor.base.view.recycler.ExtendRecyclerView;
import com.lanvarix.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a real list through TemplateAdapter and ViewHolderFactory: each template type gets its
 * layout and presenters, which bind the row's model and answer its clicks.
 */
@RunWith(RobolectricTestRunner.class)
public class TemplateAdapterTest {
    private BackendServer server;
    /**
     * Stays null until the test builds the activity; tearDown only winds the activity down when
     * this is set.
     */
    private ActivityController<HostActivity> controller;

    /** A page holding one list. */
    public static class HostActivity extends BaseActivity {
        /**
         * Package-private so the test can attach its adapter after setup has run onCreate.
         */
        ExtendRecyclerView list;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate so the views the base class creates there use
            // it; frame_container is found right after without any setContentView here, so it
            // comes from the base class's content.
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
            list = new ExtendRecyclerView(this);
            list.setLayoutManager(new LinearLayoutManager(this));
            ((ViewGroup) findViewById(R.id.frame_container)).addView(list);
        }
    }

    @Before
    public void setUp() {
        Clicks.enable();
        server = Backend.start();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // The activity is destroyed before the server stops, so work the screen still runs
            // ends while the backend is up.
            controller.pause().stop().destroy();
        }
        Backend.stop(server);
    }

    /**
     * Nothing is laid out on its own in this test, so the decor is measured and laid out at 480 x
     * 800 first. That makes the list create and bind its visible rows. Without it,
     * findViewHolderForAdapterPosition returns null and the assert fails with a message such as
     * "row 0".
     */
    private View row(RecyclerView list, int position) {
        View decor = controller.get().getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    private static Model<Serializable> model(Serializable content, TemplateType type) {
        Model<Serializable> model = new Model<>(content);
        // Only the TemplateType's int value is stored on the model; the two rows below differ only
        // in their bean and this value.
        model.setTemplateType(type.getValue());
        return model;
    }

    @Test
    public void rowsBindTheirPresentersAndClicksReachThem() throws Exception {
        // The follow request runs as user 10002, which is why the store is later checked under the
        // key "10002".
        Backend.logIn("10002", "tok-bob-0002", "salt-bob");

        PersonBean carol = new PersonBean();
        // This id is what the follow should add to the store and what the row's click should pass
        // as extra_person_id.
        carol.userId = 10003;
        carol.userNickname = "Carol";
        carol.userType = 1;
        NotifyBean notice = new NotifyBean();
        notice.name = "System";
        notice.content = "Check in every day";
        notice.url = "lanvarix://task/center";
        notice.createTime = System.currentTimeMillis();

        // setup() takes the activity through create, start and resume, so list exists before the
        // adapter is attached.
        controller = Robolectric.buildActivity(HostActivity.class).setup();
        HostActivity activity = controller.get();
        TemplateAdapter<Serializable> adapter = new TemplateAdapter<>();
        List<Model<Serializable>> rows = new ArrayList<>();
        rows.add(model(carol, TemplateType.PERSON_ITEM));
        rows.add(model(notice, TemplateType.NOTIFY_ITEM));
        // Items are set before the adapter is attached, so the first layout in row() binds both
        // rows.
        adapter.setItems(rows);
        activity.list.setAdapter(adapter);

        // a person row: FollowButtonPresenter on the views, DefaultPresenter on the row
        View person = row(activity.list, 0);
        assertEquals("Carol", ((TextView) person.findViewById(R.id.name)).getText().toString());
        final TextView follow = (TextView) person.findViewById(R.id.follow_button);
        assertEquals(activity.getString(R.string.follow), follow.getText().toString());
        follow.performClick();
        // The label changes only after the follow result comes back asynchronously. The loop idles
        // the main looper and sleeps 20 ms per pass, up to 500 passes or about 10 seconds. The
        // assert after it turns a timeout into a failure.
        for (int i = 0; i < 500 && !follow.getText().toString().equals(activity.getString(R.string.followed)); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(activity.getString(R.string.followed), follow.getText().toString());
        // The server's following map is keyed by the logged-in user's id and holds the ids that
        // user follows.
        assertTrue(server.store().following.get("10002").contains("10003"));
        person.performClick();
        // getNextStartedActivity returns the started intent and removes it, so the notice row's
        // check below reads a fresh one.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("lanvarix://detail/person", opened.getData().toString());
        assertEquals("10003", opened.getStringExtra("extra_person_id"));

        // a notice row: NoticePresenter on the views and the row
        View notify = row(activity.list, 1);
        // row() lays out the decor again on each call, so position 1 is bound as well.
        assertEquals("Check in every day", ((TextView) notify.findViewById(R.id.action)).getText().toString());
        notify.performClick();
        // The notice row's click opens the notice's url as the intent's data.
        assertEquals("lanvarix://task/center", shadowOf(activity).getNextStartedActivity().getData().toString());
    }
}
