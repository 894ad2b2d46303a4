package com.baidu.platformsdk.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.platformsdk.DiscardCallback;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.LoginActivity;
import com.baidu.platformsdk.PayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewControllerManagerTest {

    static class Screen extends ViewController {
        final String name;
        final List<String> events;

        Screen(ViewControllerManager manager, String name, List<String> events) {
            super(manager);
            this.name = name;
            this.events = events;
        }

        @Override
        protected View onCreateView(Activity activity) {
            TextView view = new TextView(activity);
            view.setText(name);
            return view;
        }

        @Override
        protected void onResume(boolean first, Bundle bundle) {
            events.add(name + (first ? " first " : " back ") + (bundle == null ? "" : bundle.getString("k")));
        }

        @Override
        protected void onDestory() {
            events.add(name + " destroyed");
        }
    }

    static class Result implements ICallback<Object> {
        int code = 1;
        String desc;
        Object data;

        @Override
        public void onCallback(int resultCode, String resultDesc, Object data) {
            this.code = resultCode;
            this.desc = resultDesc;
            this.data = data;
        }
    }

    private static <T extends Activity> ActivityController<T> launched(Class<T> cls) {
        Application app = RuntimeEnvironment.getApplication();
        return Robolectric.buildActivity(cls, shadowOf(app).getNextStartedActivity()).setup();
    }

    @Test
    public void pushNextBackAndResultToCaller() {
        final List<String> events = new ArrayList<String>();
        final Screen[] screens = new Screen[1];
        Result result = new Result();
        LoginActivity.show(RuntimeEnvironment.getApplication(), new ViewControllerActivity.Starter() {
            @Override
            public void onStart(ViewControllerManager manager) {
                screens[0] = new Screen(manager, "A", events);
                manager.showNext(screens[0], null);
            }
        }, result);
        ActivityController<LoginActivity> controller = launched(LoginActivity.class);
        LoginActivity activity = controller.get();
        ViewControllerManager manager = activity.getViewControllerManager();
        Screen a = screens[0];

        Bundle args = new Bundle();
        args.putString("k", "v");
        Screen b = new Screen(manager, "B", events);
        a.showNextFromController(b, args);
        assertSame(b, manager.getCurrent());
        assertEquals("v", b.getBundle().getString("k"));
        assertTrue(b.canGoBack());

        activity.onBackPressed();
        assertSame(a, manager.getCurrent());
        assertFalse(a.canGoBack());
        assertFalse(a.showPrevious(null));

        // 替换当前页：A 出栈，返回键时没有上一页，界面关闭
        Screen c = new Screen(manager, "C", events);
        a.showNextWithoutStackFromController(c, null);
        DiscardCallback<Object> pending = DiscardCallback.wrapDiscard(new Result());
        manager.appendDiscardCallback(pending);
        c.setActivityCallbackResult(0, "ok", "user");
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(1, result.code); // 结果在 Activity 结束时才交出

        controller.destroy();
        assertEquals(0, result.code);
        assertEquals("ok", result.desc);
        assertEquals("user", result.data);
        assertEquals("[A first , B first v, B destroyed, A back , A destroyed, C first , C destroyed]",
                events.toString());
        Result late = new Result();
        pending.onCallback(5, null, late); // 已丢弃，不再转发
        assertNull(late.desc);
    }

    static class Child extends OrientationViewController {
        final String name;
        final List<String> events;

        Child(ViewControllerManager manager, OrientationDispatcherViewController dispatcher, String name,
              List<String> events) {
            super(manager, dispatcher);
            this.name = name;
            this.events = events;
        }

        @Override
        protected View onCreateView(Activity activity) {
            events.add(name + " created");
            return new View(activity);
        }

        @Override
        protected <T> void onLoadData(T data) {
            events.add(name + " data " + data);
        }

        @Override
        protected void onEnterNewScreenOrientation() {
            events.add(name + " enter");
        }

        @Override
        protected void onExitOldScreenOrientation() {
            events.add(name + " exit");
        }
    }

    static class Dispatcher extends OrientationDispatcherViewController {
        final List<String> events;

        Dispatcher(ViewControllerManager manager, List<String> events) {
            super(manager);
            this.events = events;
        }

        @Override
        protected OrientationViewController onCreateLandscapeViewController(ViewControllerManager manager) {
            return new Child(manager, this, "land", events);
        }

        @Override
        protected OrientationViewController onCreatePortraitViewController(ViewControllerManager manager) {
            return new Child(manager, this, "port", events);
        }

        @Override
        protected void onResume(boolean first, Bundle bundle) {
            super.onResume(first, bundle);
            startRefresh("order");
        }
    }

    @Test
    public void dispatcherSwapsChildOnRotation() {
        RuntimeEnvironment.setQualifiers("port");
        final List<String> events = new ArrayList<String>();
        final Dispatcher[] dispatcher = new Dispatcher[1];
        PayActivity.show(RuntimeEnvironment.getApplication(), null, new ViewControllerActivity.Starter() {
            @Override
            public void onStart(ViewControllerManager manager) {
                dispatcher[0] = new Dispatcher(manager, events);
                manager.showNext(dispatcher[0], null);
            }
        }, null);
        ActivityController<PayActivity> controller = launched(PayActivity.class);
        assertEquals("port", ((Child) dispatcher[0].getCurrentViewController()).name);

        RuntimeEnvironment.setQualifiers("+land");
        Configuration config = new Configuration(controller.get().getResources().getConfiguration());
        controller.configurationChange(config);
        assertEquals("land", ((Child) dispatcher[0].getCurrentViewController()).name);
        assertEquals("[port created, port data order, port exit, land created, land enter]", events.toString());
    }
}
