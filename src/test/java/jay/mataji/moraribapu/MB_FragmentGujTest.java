/*
 * Exercises the Gujarati grid under Robolectric against ApiStub's local server. Each test starts
 * the server, opens MB_MainActivity, and lets await run the main looper until Volley's answers
 * land. Paging is read through the adapter's item count and the SwipyRefreshLayout spinner, which
 * shows while a page is pending.
 */
package jay.mataji.moraribapu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MB_FragmentGujTest extends StubbedTest {
    private MB_MainActivity activity;
    private RecyclerView grid;
    private SwipyRefreshLayout swipe;

    private void open() {
        activity = start();
        grid = activity.findViewById(R.id.recycler_view_hindi);
        swipe = activity.findViewById(R.id.swipyrefreshlayout);
    }

    private int shown() {
        return grid.getAdapter().getItemCount();
    }

    /** What the layout does at the end of a pull: its spinner, then the listener that the fragment registered. */
    private void pull() throws ReflectiveOperationException {
        Field listener = SwipyRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Setting the spinner first matters: otherwise a wait on !isRefreshing would hold at once,
        // before the answer arrives.
        swipe.setRefreshing(true);
        ((SwipyRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
    }

    private static int colour(View cell) throws InterruptedException {
        ImageView image = (ImageView) cell;
        await(() -> image.getDrawable() != null);
        // ApiStub serves each image as one solid colour, so pixel (0, 0) identifies the whole
        // image.
        return ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0);
    }

    @Test
    public void pagesAppendOnAScrollToTheEndAndOnASwipe() throws Exception {
        startStub(KEY);
        open();
        await(() -> shown() == 10 && !swipe.isRefreshing());
        // Equal tops for cells 0 and 1, and a lower top for cell 2, mean the grid lays out two
        // columns.
        assertEquals(grid.getChildAt(0).getTop(), grid.getChildAt(1).getTop());
        assertTrue(grid.getChildAt(2).getTop() > grid.getChildAt(0).getTop());
        assertNotEquals(colour(grid.getChildAt(0)), colour(grid.getChildAt(1)));

        // The second scroll comes while page 2 is pending, and asks for nothing.
        grid.scrollToPosition(9);
        shadowOf(Looper.getMainLooper()).idle();
        // Now that the idle has laid out cell 9, a one-pixel scroll is enough to deliver a scroll
        // event.
        grid.smoothScrollBy(0, 1);
        grid.smoothScrollBy(0, 1);
        assertTrue(swipe.isRefreshing());
        await(() -> shown() == 20 && !swipe.isRefreshing());
        // The pause and idle give a duplicate request time to land. A count still at 20, not 30,
        // shows that only one page was fetched.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(20, shown());

        pull();
        // The count is 25, not 30, because the third page holds only five posts.
        await(() -> shown() == 25 && !swipe.isRefreshing());
        // Past the last page the answer has no data: nothing is added, and the spinner stops.
        pull();
        await(() -> !swipe.isRefreshing());
        assertEquals(25, shown());
    }

    @Test
    public void aPageThatFailsLeavesTheScrollFreeToAskAgain() throws Exception {
        startStub(KEY);
        open();
        await(() -> shown() == 10 && !swipe.isRefreshing());
        stopStub();
        grid.scrollToPosition(9);
        shadowOf(Looper.getMainLooper()).idle();
        grid.smoothScrollBy(0, 1);
        // The failed request stops the spinner. After a restart, the next scroll must fetch page
        // 2, which shows the failure didn't leave a request marked as pending.
        await(() -> !swipe.isRefreshing());
        startStub(KEY);
        grid.smoothScrollBy(0, 1);
        await(() -> shown() == 20);
    }

    @Test
    public void aTapOpensTheMainActivityOnThatImage() throws Exception {
        startStub(KEY);
        open();
        await(() -> shown() == 10);
        grid.getChildAt(1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MB_MainActivity.class.getName(), intent.getComponent().getClassName());
        // The intent carries the tapped position and all ten loaded paths.
        assertEquals(1, intent.getIntExtra("id", -1));
        assertEquals(2, intent.getIntExtra("vavaposition", -1));
        assertEquals(10, intent.getStringArrayListExtra("list").size());

        MB_MainActivity opened = Robolectric.buildActivity(MB_MainActivity.class, intent).setup().get();
        // The captured intent takes MB_MainActivity's image branch, so the content view's first
        // child is its NetworkImageView. A matching colour shows the same image was loaded.
        View image = ((ViewGroup) opened.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(colour(grid.getChildAt(1)), colour(image));
    }
}
