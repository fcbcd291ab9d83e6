/*
 * Binds rows from two parallel lists, which are taken by reference. Position i shows
 * imagePaths.get(i) through a shared ImageLoader and categories.get(i) as text, and a tap hands i
 * to the listener.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;

import java.util.List;

import jay.mataji.moraribapu.R;

/**
 * The More list's rows: each shows an image, loaded with Volley, and its category; a tap hands the
 * row's position to the listener.
 */
public class MoreItemAdapter extends RecyclerView.Adapter<MoreItemAdapter.Holder> {
    public interface OnItemClickListener {
        void openUrl(int position);
    }

    private final List<String> imagePaths;
    /**
     * Must hold at least as many entries as imagePaths, which alone sets the row count. A shorter
     * list throws IndexOutOfBoundsException when the extra rows bind, and surplus entries are
     * never shown.
     */
    private final List<String> categories;
    private final ImageLoader imageLoader;
    private final OnItemClickListener listener;

    public MoreItemAdapter(Context context, List<String> imagePaths, List<String> categories, OnItemClickListener listener) {
        // Kept as passed, not copied, so later changes by the caller show up once the adapter is
        // notified.
        this.imagePaths = imagePaths;
        this.categories = categories;
        this.imageLoader = new ImageLoader(Volley.newRequestQueue(context), new BitmapCache());
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.more_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.image.setImageUrl(imagePaths.get(position), imageLoader);
        holder.category.setText(categories.get(position));
    }

    @Override
    public int getItemCount() {
        return imagePaths.size();
    }

    class Holder extends RecyclerView.ViewHolder {
        final NetworkImageView image;
        final TextView category;

        Holder(View view) {
            super(view);
            // more_item must contain a NetworkImageView with id image and a TextView with id
            // category. A missing id leaves its field null, and binding then throws
            // NullPointerException.
            image = view.findViewById(R.id.image);
            category = view.findViewById(R.id.category);
            view.setOnClickListener(v -> listener.openUrl(getAdapterPosition()));
        }
    }
}
