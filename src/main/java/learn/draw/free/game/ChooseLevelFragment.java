/*
 * Builds a level picker from two arguments, an image path and a drawable id. It shows the picture,
 * then wires one button per level to open the board with that id, path and level.
 */
package learn.draw.free.game;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.qb.ad.sdk.R;

import learn.draw.free.activity.CommonActivity;

/**
 * Shows a puzzle picture (a drawable id, or else the file at path) and the levels; choosing one
 * opens the puzzle board.
 */
public class ChooseLevelFragment extends Fragment {
    private static final int[] BUTTONS = {R.id.level_3, R.id.level_4, R.id.level_5};
    /**
     * Paired by index with BUTTONS: the i-th button starts level LEVELS[i], so BUTTONS[1],
     * R.id.level_4, gives level 4.
     */
    private static final int[] LEVELS = {3, 4, 5};

    public static ChooseLevelFragment newInstance(String path, int id) {
        ChooseLevelFragment fragment = new ChooseLevelFragment();
        Bundle args = new Bundle();
        args.putString("image_path", path);
        args.putInt("image_id", id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_choose_level, container, false);
        final String path = getArguments().getString("image_path");
        final int id = getArguments().getInt("image_id");
        ImageView picture = view.findViewById(R.id.level_picture);
        // An id of 0 means no drawable, so the path is decoded instead; getInt also gives 0 when
        // the argument is absent.
        if (id != 0) {
            picture.setImageResource(id);
        } else {
            picture.setImageBitmap(BitmapFactory.decodeFile(path));
        }
        for (int i = 0; i < BUTTONS.length; i++) {
            // Copied into a final local so each listener keeps its own level instead of reading
            // the loop index later.
            final int level = LEVELS[i];
            view.findViewById(BUTTONS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonActivity.start(getContext(), id, path, level);
                }
            });
        }
        return view;
    }
}
