/*
 * Resolves a key to a file in the drawing board's works folder and returns a bare ImageView, with
 * no inflated layout, as the fragment's whole view.
 */
package learn.draw.free.game;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import java.io.File;

/**
 * Shows one saved work, found by its key: the file name in the works folder.
 */
public class ImagePreviewFragment extends Fragment {

    public static ImagePreviewFragment newInstance(String key) {
        ImagePreviewFragment fragment = new ImagePreviewFragment();
        Bundle args = new Bundle();
        args.putString("picture_key", key);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        File work = new File(DrawColorFragment.worksDir(getContext()), getArguments().getString("picture_key"));
        ImageView image = new ImageView(getContext());
        // decodeFile gives null for a missing or unreadable file, which leaves the ImageView empty
        // rather than throwing.
        image.setImageBitmap(BitmapFactory.decodeFile(work.getPath()));
        return image;
    }
}
