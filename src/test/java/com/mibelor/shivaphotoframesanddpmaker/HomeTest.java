/*
 * Robolectric tests of how the app is entered and moved through. They cover the launcher's start
 * screen SSA, home MA with its permission request, ad-gated entries and rate dialog, the menu
 * screen MnA, and the crash handler. Each test builds real activities and reads what they started
 * from the shadow activity's queue of started intents, one intent per read. Permission outcomes
 * are driven by calling onRequestPermissionsResult directly while toggling the package manager's
 * rationale flag. The ad flags and counters on MA, SFA, PEA and PEA_P are statics that outlive a
 * single activity, so the back-press test checks they are reset.
 */
package com.mibelor.shivaphotoframesanddpmaker;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.Menu;
import android.widget.PopupMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start screen, home, menu and crash handler. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest extends AppHarness {
    /**
     * Store page that the rate dialogs must open and the share text must end with.
     */
    private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=com.mibelor.shivaphotoframesanddpmaker";

    private static Intent nextIntent(Activity activity) {
        // Pops the next started intent, so every call consumes one; null means nothing was started
        // since the last read.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void assertOpensAppSettings(Intent intent) {
        // App-details settings must carry this app's package URI to open its own page.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals(Uri.parse("package:com.mibelor.shivaphotoframesanddpmaker"), intent.getData());
    }

    /** Home with every permission granted, so that it asks for none. */
    private static MA startHome() {
        // With everything granted, MA requests nothing, so its started-intent queue holds only
        // what the test triggers.
        grantAll();
        return Robolectric.buildActivity(MA.class).setup().get();
    }

    @Test
    public void launcherShowsStartScreenWhoseButtonOpensHome() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launch intent resolves to SSA, so the manifest makes it the entry point.
        assertEquals(SSA.class.getName(), launch.getComponent().getClassName());

        SSA start = Robolectric.buildActivity(SSA.class, launch).setup().get();
        click(start, R.id.ivSt);
        assertEquals(MA.class.getName(), nextStarted(start));
        // Starting home also finishes the start screen.
        assertTrue(start.isFinishing());
    }

    @Test
    public void homeAsksForPermissionsAndAnswersEachOutcome() {
        // No grantAll here, so MA asks for its permissions on start, with request code 1.
        MA home = Robolectric.buildActivity(MA.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        String[] asked = request.requestedPermissions;
        // Robolectric records the request as a started activity; reading it empties the queue, so
        // later reads see only the dialog's intents.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextIntent(home).getAction());
        int granted = PackageManager.PERMISSION_GRANTED, denied = PackageManager.PERMISSION_DENIED;

        // One result per permission asked; all three granted gives the success toast.
        home.onRequestPermissionsResult(1, asked, new int[]{granted, granted, granted});
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("All Permission granted"));

        // While a rationale may still be shown, a denial gives only a toast and no settings
        // dialog.
        shadowOf(home.getPackageManager()).setShouldShowRequestPermissionRationale(asked[2], true);
        home.onRequestPermissionsResult(1, asked, new int[]{granted, granted, denied});
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Permission denied"));
        assertNull(latestDialog());

        // Denied for good: only the settings page can grant it now.
        shadowOf(home.getPackageManager()).setShouldShowRequestPermissionRationale(asked[2], false);
        // With no rationale left, the same denial opens the settings dialog instead.
        home.onRequestPermissionsResult(1, asked, new int[]{granted, granted, denied});
        Dialog settings = latestDialog();
        assertTrue(settings.isShowing());
        click(settings, R.id.btnS);
        assertOpensAppSettings(nextIntent(home));
        // The settings button both starts the settings intent and dismisses the dialog.
        assertFalse(settings.isShowing());

        // A further denial shows a fresh dialog, whose close icon dismisses it without starting
        // anything.
        home.onRequestPermissionsResult(1, asked, new int[]{granted, granted, denied});
        Dialog again = latestDialog();
        click(again, R.id.ivC);
        assertFalse(again.isShowing());
        assertNull(nextIntent(home));
    }

    /** The first entry waits for the ad to close and sets the entry's flag; a later one enters at once. */
    private static void entryShowsTheAdOnceThenEntersStraight(int button, Class<?> target, BooleanSupplier adShown) {
        MA home = startHome();
        tap(home.findViewById(button));
        // Right after the first tap nothing is started; the target opens only once pending work
        // runs.
        assertNull("the ad is showing", nextStarted(home));
        idle();
        assertEquals(target.getName(), nextStarted(home));
        assertTrue(adShown.getAsBoolean());

        // With the flag now set, a plain click starts the target at once, without idling.
        click(home, button);
        assertEquals(target.getName(), nextStarted(home));
    }

    @Test
    public void photoFramesEntryShowsTheAdOnceThenEntersStraight() {
        entryShowsTheAdOnceThenEntersStraight(R.id.ivPf, PFA.class, () -> MA.pfAdShown);
    }

    @Test
    public void dpMakerEntryShowsTheAdOnceThenEntersStraight() {
        entryShowsTheAdOnceThenEntersStraight(R.id.ivDp, DPA.class, () -> MA.dpAdShown);
    }

    @Test
    public void rateDialogLaterClosesItAndRateNowOpensTheStorePage() {
        grantAll();
        // The same rate dialog is checked on four screens, each with its own started-intent queue.
        for (Class<? extends Activity> screen : new Class[]{MA.class, MnA.class, PFA.class, DPA.class}) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            // MnA's rate control is a menu row, llmr; the other screens use ivRate.
            int rate = screen == MnA.class ? R.id.llmr : R.id.ivRate;

            click(activity, rate);
            Dialog later = latestDialog();
            click(later, R.id.btnlater);
            assertFalse(later.isShowing());
            assertNull(nextIntent(activity));

            click(activity, rate);
            Dialog rateNow = latestDialog();
            click(rateNow, R.id.btnratenow);
            assertFalse(rateNow.isShowing());
            Intent store = nextIntent(activity);
            // The screen's name is the failure message, so a failure shows which screen broke.
            assertEquals(screen.getSimpleName(), Intent.ACTION_VIEW, store.getAction());
            assertEquals(Uri.parse(STORE_PAGE), store.getData());
        }
    }

    @Test
    public void menuItemOpensMenuScreenWhoseBackReturns() {
        MA home = startHome();
        // A PopupMenu supplies a Menu object for onCreateOptionsMenu to fill, outside any action
        // bar.
        Menu menu = new PopupMenu(home, home.findViewById(R.id.ivRate)).getMenu();
        assertTrue(home.onCreateOptionsMenu(menu));
        assertTrue(home.onOptionsItemSelected(menu.findItem(R.id.ic_menu)));
        assertEquals(MnA.class.getName(), nextStarted(home));

        // The started intent is only recorded, so the menu screen is built separately to test its
        // back button.
        MnA menuScreen = Robolectric.buildActivity(MnA.class).setup().get();
        click(menuScreen, R.id.ivB);
        assertTrue(menuScreen.isFinishing());
    }

    @Test
    public void menuRowsShareFeedbackMoreAppsPrivacyAndSettings() throws PackageManager.NameNotFoundException {
        MnA menu = Robolectric.buildActivity(MnA.class).setup().get();

        click(menu, R.id.llms);
        // Share and feedback are wrapped in choosers, so the real intent sits in EXTRA_INTENT.
        Intent share = nextIntent(menu).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(STORE_PAGE));

        click(menu, R.id.llmf);
        Intent mail = nextIntent(menu).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("mailto:"), mail.getData());
        assertEquals("feedback@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // A mail app takes mailto: addresses with SENDTO, and so answers the feedback.
        ComponentName mailApp = new ComponentName("com.example.mail", "com.example.mail.Compose");
        shadowOf(menu.getPackageManager()).addActivityIfNotPresent(mailApp);
        IntentFilter mailto = new IntentFilter(Intent.ACTION_SENDTO);
        mailto.addCategory(Intent.CATEGORY_DEFAULT);
        mailto.addDataScheme("mailto");
        shadowOf(menu.getPackageManager()).addIntentFilterForActivity(mailApp, mailto);
        // Exactly one match means the feedback intent is a SENDTO on a mailto URI, the only kind
        // the filter accepts.
        assertEquals(1, menu.getPackageManager().queryIntentActivities(mail, 0).size());

        click(menu, R.id.llmm);
        assertTrue(nextIntent(menu).getDataString().startsWith("https://play.google.com/store/apps/developer"));
        click(menu, R.id.llpp);
        assertEquals("https://privacy.example/p/privacy.html", nextIntent(menu).getDataString());
        click(menu, R.id.llset);
        assertOpensAppSettings(nextIntent(menu));
    }

    @Test
    public void backOnHomeOpensStartScreenAndResetsFlagsAndCounters() {
        MA home = startHome();
        // Every flag and counter is set first, so each reset can be seen.
        MA.dpAdShown = MA.pfAdShown = MA.sfAdShown = MA.peAdShown = MA.peaPAdShown = true;
        SFA.clickCount = 3;
        PEA.actionCount = 4;
        PEA_P.clickCount = 5;

        home.onBackPressed();
        // Back from home returns to the start screen and finishes home.
        assertEquals(SSA.class.getName(), nextStarted(home));
        assertTrue(home.isFinishing());
        assertFalse(MA.dpAdShown || MA.pfAdShown || MA.sfAdShown || MA.peAdShown || MA.peaPAdShown);
        assertEquals(0, SFA.clickCount + PEA.actionCount + PEA_P.clickCount);
    }

    @Test
    public void crashRestartsTheAppAtStartScreenAndEndsTheProcess() {
        MA home = startHome();
        // Starting MA installs CrashHandler as the default handler for uncaught exceptions.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(handler instanceof CrashHandler);

        // Calling the handler directly simulates a crash without throwing on the test thread.
        handler.uncaughtException(Thread.currentThread(), new IllegalStateException("test crash"));
        Intent restart = nextIntent(home);
        assertEquals(SSA.class.getName(), restart.getComponent().getClassName());
        int newClearedTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Both flags must be set, so the restart opens SSA in a fresh task with the old one
        // cleared.
        assertEquals(newClearedTask, restart.getFlags() & newClearedTask);
        // ShadowProcess records the kill of this process instead of ending the test JVM.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
