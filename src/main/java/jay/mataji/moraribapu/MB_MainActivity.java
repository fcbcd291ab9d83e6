/*
 * Chooses its screen in onCreate from the launching intent. A "list" extra selects a lone
 * NetworkImageView bound to one URL. Without it, the tab layout is inflated, and each tab tap
 * swaps a new fragment into R.id.container through show.
 */
package jay.mataji.moraribapu;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

import jay.mataji.moraribapu.fragment.MB_FragmentGuj;
import jay.mataji.moraribapu.fragment.MB_FragmentMore;
import unnamed.BitmapCache;

/**
 * The start: the Gujarati grid, with the More list one tap away. Started by a tap on the grid, with
 * the extras "id" and "list", it shows the image at "id" of "list" full size instead.
 */
public class MB_MainActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> list = getIntent().getStringArrayListExtra("list");
        if (list != null) {
            NetworkImageView image = new NetworkImageView(this);
            // A missing "id" falls back to 0. An index outside the list, or any index into an
            // empty list, throws IndexOutOfBoundsException.
            image.setImageUrl(list.get(getIntent().getIntExtra("id", 0)),
                    new ImageLoader(Volley.newRequestQueue(this), new BitmapCache()));
            setContentView(image);
            return;
        }
        setContentView(R.layout.activity_main);
        findViewById(R.id.tab_guj).setOnClickListener(v -> show(new MB_FragmentGuj()));
        findViewById(R.id.tab_more).setOnClickListener(v -> show(new MB_FragmentMore()));
        // After recreation the FragmentManager has already restored the container's fragment, so
        // replacing it here would discard that fragment's state.
        if (savedInstanceState == null) {
            show(new MB_FragmentGuj());
        }
    }

    private void show(Fragment fragment) {
        // No back stack entry is added, so Back leaves the activity rather than returning to the
        // previous tab.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }
}
