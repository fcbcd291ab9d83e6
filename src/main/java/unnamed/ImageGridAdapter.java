/*
 * Backs the grid with an append-only list of image paths. addImage grows the list, and
 * RecyclerView binds each position's NetworkImageView to its path through one ImageLoader shared
 * by all cells. Each Holder reports taps with its current adapter position.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.List;

import jay.mataji.moraribapu.R;

/**
 * The grid's cells: each shows the image at its path, loaded with Volley; a tap hands the cell's
 * position to the listener.
 */
public class ImageGridAdapter extends RecyclerView.Adapter<ImageGridAdapter.Holder> {
    public interface OnItemClickListener {
        void openItem(int position);
    }

    private final List<String> imagePaths = new ArrayList<>();
    private final ImageLoader imageLoader;
    private final OnItemClickListener listener;

    public ImageGridAdapter(Context context, OnItemClickListener listener) {
        this.imageLoader = new ImageLoader(Volley.newRequestQueue(context), new BitmapCache());
        this.listener = listener;
    }

    /**
     * Doesn't notify the adapter. The caller must do so after adding, or the new cells aren't
     * shown.
     */
    public void addImage(String imagePath) {
        imagePaths.add(imagePath);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // grid_item's root must itself be a NetworkImageView, since Holder casts the whole
        // inflated view.
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.image.setImageUrl(imagePaths.get(position), imageLoader);
    }

    @Override
    public int getItemCount() {
        return imagePaths.size();
    }

    class Holder extends RecyclerView.ViewHolder {
        final NetworkImageView image;

        Holder(View view) {
            super(view);
            image = (NetworkImageView) view;
            // getAdapterPosition gives RecyclerView.NO_POSITION (-1) while the holder's position
            // is pending or the holder is being removed, and that value reaches the listener
            // unchanged.
            view.setOnClickListener(v -> listener.openItem(getAdapterPosition()));
        }
    }
}
