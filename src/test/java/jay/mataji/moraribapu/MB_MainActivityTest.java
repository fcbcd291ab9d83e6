/*
 * Checks the tab switch without requiring a server. Each tab tap replaces the fragment in the
 * container, so the other tab's list view leaves the hierarchy.
 */
package jay.mataji.moraribapu;

import static org.junit.Assert.assertNull;

import androidx.recyclerview.widget.RecyclerView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MB_MainActivityTest extends StubbedTest {
    /** The README's start: against the stand-in when one runs, else the grid's fetch fails and its spinner stops. */
    @Test
    public void opensOnTheGridWithTheMoreListOneTapAway() throws Exception {
        MB_MainActivity activity = start();
        RecyclerView grid = activity.findViewById(R.id.recycler_view_hindi);
        SwipyRefreshLayout swipe = activity.findViewById(R.id.swipyrefreshlayout);
        // The spinner stops whether the fetch succeeds or fails, so the item count is printed
        // rather than asserted.
        await(() -> !swipe.isRefreshing());
        System.out.println("The grid shows " + grid.getAdapter().getItemCount() + " images");

        activity.findViewById(R.id.tab_more).performClick();
        // Uses await rather than a direct lookup, since the fragment transaction commits
        // asynchronously.
        await(() -> activity.findViewById(R.id.recyclerView) != null);
        assertNull(activity.findViewById(R.id.recycler_view_hindi));

        activity.findViewById(R.id.tab_guj).performClick();
        await(() -> activity.findViewById(R.id.recycler_view_hindi) != null);
        assertNull(activity.findViewById(R.id.recyclerView));
    }
}
