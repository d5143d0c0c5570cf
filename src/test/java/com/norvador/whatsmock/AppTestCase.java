package com.norvador.whatsmock;

import android.app.Application;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;

import com.norvador.whatsmock.billing.AppSettingsManager;
import com.norvador.whatsmock.room.db.ChatRepository;
import com.norvador.whatsmock.room.db.DatabaseRepository;
import com.norvador.whatsmock.room.model.Contact;
import com.norvador.whatsmock.service.ConversationIntentService;
import com.norvador.whatsmock.utils.MediaStorage;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests that run the app's own code: waits for its background work and, after each
 * test, closes the database and forgets the process-wide singletons, as a new app process would.
 */
public abstract class AppTestCase {

    public interface Check<T> {
        boolean ok(T value);
    }

    protected final Application app = RuntimeEnvironment.getApplication();

    private static final String[] SINGLETONS = {
            "com.norvador.whatsmock.room.db.DatabaseRepository", "com.norvador.whatsmock.observers.SearchBus",
            "com.norvador.whatsmock.observers.AppObservable", "com.norvador.whatsmock.managers.ProfileCache",
            "com.norvador.whatsmock.billing.PreferenceStore", "com.norvador.whatsmock.billing.TutorialHelper",
            "com.norvador.whatsmock.billing.BillingManager", "com.norvador.whatsmock.billing.VideoAdManager",
            "com.norvador.whatsmock.billing.Analytics"};

    /** External storage is mounted, as on a device (Robolectric starts it removed). */
    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void endProcess() throws Exception {
        waitForExecutors();
        DatabaseRepository.getInstance(app).getDatabase().close();
        for (String name : SINGLETONS) {
            Field field = Class.forName(name).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        // FileProvider keeps each authority's roots for the process; a new process finds them anew
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        for (Field field : AppSettingsManager.class.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                field.set(AppSettingsManager.getInstance(), null);
            }
        }
    }

    private static void waitForExecutors() throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            if (idle(ChatRepository.executor) && idle(MediaStorage.executor)) {
                return;
            }
            Thread.sleep(10);
        }
    }

    private static boolean idle(ThreadPoolExecutor executor) {
        return executor == null || (executor.getActiveCount() == 0 && executor.getQueue().isEmpty());
    }

    /** Lets background work finish and runs what it posted to the main thread. */
    protected void settle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            waitForExecutors();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /** Presses the view as a finger does: held past the long-press time, then lifted. */
    protected static void longPress(View view) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Saves a chat named Bob, the only one, and returns it as stored. */
    protected Contact bob() throws Exception {
        Contact bob = new Contact();
        bob.setName("Bob");
        ChatRepository.saveChat(app, bob);
        settle();
        return await(ChatRepository.loadContacts(app), new Check<List<Contact>>() {
            @Override
            public boolean ok(List<Contact> list) {
                return list.size() == 1;
            }
        }).get(0);
    }

    /** Waits, running the main looper, until the LiveData holds a value that passes the check. */
    protected static <T> T await(LiveData<T> data, Check<T> check) throws InterruptedException {
        final List<T> seen = new ArrayList<>();
        Observer<T> observer = new Observer<T>() {
            @Override
            public void onChanged(T value) {
                seen.add(value);
            }
        };
        data.observeForever(observer);
        try {
            for (int i = 0; i < 500; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                if (!seen.isEmpty() && check.ok(seen.get(seen.size() - 1))) {
                    return seen.get(seen.size() - 1);
                }
                Thread.sleep(10);
            }
        } finally {
            data.removeObserver(observer);
        }
        fail("LiveData never passed the check; last values: " + seen);
        return null;
    }

    /**
     * Runs the message service for every intent the code started, on a worker thread as the
     * system would.
     */
    protected void runStartedServices() throws Exception {
        final Method onHandleIntent = ConversationIntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        onHandleIntent.setAccessible(true);
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (!ConversationIntentService.class.getName().equals(intent.getComponent().getClassName())) {
                continue;
            }
            final Intent started = intent;
            final ConversationIntentService service = Robolectric.buildIntentService(ConversationIntentService.class, started).create().get();
            Thread worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        onHandleIntent.invoke(service, started);
                    } catch (Exception e) {
                        throw new AssertionError(e);
                    }
                }
            });
            worker.start();
            worker.join();
        }
    }
}
