/*
 * Tests the More tab under Robolectric. The fragment asks for three permissions, and each test
 * either grants them beforehand or answers the request by hand through answerRequest. The tests
 * then check the rows filled from ApiStub's server, an empty list for a wrong key, no adapter when
 * phone state is denied, an answer dropped after leaving the tab, and what a tap starts.
 */
package jay.mataji.moraribapu;

import static android.Manifest.permission.ACCESS_NETWORK_STATE;
import static android.Manifest.permission.INTERNET;
import static android.Manifest.permission.READ_PHONE_STATE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MB_FragmentMoreTest extends StubbedTest {
    /**
     * assertArrayEquals compares in order, so this must list the permissions in the order the
     * fragment asks for them.
     */
    private static final String[] PERMISSIONS = {INTERNET, ACCESS_NETWORK_STATE, READ_PHONE_STATE};
    private MB_MainActivity activity;

    private RecyclerView openMore() {
        activity = start();
        activity.findViewById(R.id.tab_more).performClick();
        // Runs the fragment transaction, which commits asynchronously, so the list's view exists
        // before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.recyclerView);
    }

    /** The user's answer to the fragment's request, handed back as the system does. */
    private void answerRequest(int phoneState) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Only the low 16 bits are compared with 101, so any bits set above them don't affect the
        // check.
        assertEquals(101, request.requestCode & 0xffff);
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);
        // The full requestCode goes back, not the masked 101. Only phone state's result varies
        // between tests.
        activity.onRequestPermissionsResult(request.requestCode, PERMISSIONS,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, phoneState});
    }

    @Test
    public void aGrantedRequestFillsOneRowAnItem() throws Exception {
        startStub(KEY);
        RecyclerView list = openMore();
        shadowOf(activity.getApplication()).grantPermissions(PERMISSIONS);
        answerRequest(PackageManager.PERMISSION_GRANTED);
        // Three rows, one per post the server returned.
        await(() -> list.getChildCount() == 3);
        assertEquals("Bhajan", ((TextView) list.getChildAt(1).findViewById(R.id.category)).getText().toString());
        ImageView image = list.getChildAt(1).findViewById(R.id.image);
        await(() -> image.getDrawable() != null);
    }

    @Test
    public void anotherStatusOrADeniedPermissionLeavesTheListEmpty() throws Exception {
        // A key other than the server's makes every answer status 0. With permissions granted up
        // front, the fragment fetches at once and ends with an adapter of zero items.
        startStub("another-key");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        RecyclerView answered = openMore();
        await(() -> answered.getAdapter() != null);
        assertEquals(0, answered.getAdapter().getItemCount());

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(READ_PHONE_STATE);
        RecyclerView denied = openMore();
        answerRequest(PackageManager.PERMISSION_DENIED);
        // There is no condition to wait on for an adapter that should never appear, so a fixed
        // pause and idle give any stray answer its chance first.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(denied.getAdapter());
    }

    @Test
    public void anAnswerAfterLeavingForTheGridIsDropped() throws Exception {
        startStub(KEY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        openMore();
        activity.findViewById(R.id.tab_guj).performClick();
        // The stand-in answers in turn, so the list's answer comes before the new grid's.
        await(() -> activity.findViewById(R.id.recycler_view_hindi) != null
                && ((RecyclerView) activity.findViewById(R.id.recycler_view_hindi)).getAdapter().getItemCount() == 10);
        // The late answer, left without its view, must neither throw nor bring the More list back.
        assertNull(activity.findViewById(R.id.recyclerView));
    }

    @Test
    public void aTapOpensTheRowsLinkOrToastsWhenNoAppCan() throws Exception {
        startStub(KEY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        RecyclerView list = openMore();
        await(() -> list.getChildCount() == 3);
        list.getChildAt(1).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org/bhajan", view.getDataString());

        // With checkActivities on, Robolectric throws ActivityNotFoundException when no activity
        // resolves the intent, and the tap must turn that into a toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        list.getChildAt(1).performClick();
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }
}
