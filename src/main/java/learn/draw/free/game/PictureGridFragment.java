/*
 * Builds a two-column grid of picture resources for the main screen and turns each tap into a
 * CommonActivity launch. newInstance stores the grid kind in the fragment arguments, and
 * onCreateView reads it back both to pick the picture array and, inside the click listener, to
 * choose the intent extras. A template tap sends its position under common_draw_index, while a
 * puzzle tap sends the drawable resource id under image_id.
 */
package learn.draw.free.game;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.qb.ad.sdk.R;

import learn.draw.free.activity.CommonActivity;

/**
 * A grid of pictures on the main screen: the drawing templates, whose tap opens the drawing board,
 * or the puzzle pictures, whose tap opens the level choice.
 */
public class PictureGridFragment extends Fragment {
    /**
     * Grid kinds kept in the arguments; onCreateView treats any value other than TEMPLATES as the
     * puzzle grid.
     */
    public static final int TEMPLATES = 0;
    public static final int PUZZLES = 1;
    private static final int[] PUZZLE_PICTURES = {R.drawable.puzzle_1, R.drawable.puzzle_2, R.drawable.puzzle_3};

    public static PictureGridFragment newInstance(int kind) {
        PictureGridFragment fragment = new PictureGridFragment();
        Bundle args = new Bundle();
        // Arguments survive the fragment being recreated by the system, unlike a constructor
        // parameter, so the kind is read back from them in onCreateView.
        args.putInt("grid_kind", kind);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Precondition: the fragment was made through newInstance, which is what supplies the
        // arguments read here.
        final boolean templates = getArguments().getInt("grid_kind") == TEMPLATES;
        final int[] pictures = templates ? DrawColorFragment.TEMPLATES : PUZZLE_PICTURES;
        GridView grid = new GridView(getContext());
        grid.setNumColumns(2);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return pictures.length;
            }

            @Override
            public Object getItem(int position) {
                return pictures[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // convertView is a cell this adapter made earlier, so the cast to ImageView holds
                // and a scrolled-off cell is reused instead of rebuilt.
                ImageView image = convertView == null ? new ImageView(parent.getContext()) : (ImageView) convertView;
                // Lets each cell's height follow the picture's aspect ratio within its column
                // width.
                image.setAdjustViewBounds(true);
                image.setImageResource(pictures[position]);
                return image;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getContext(), CommonActivity.class);
                if (templates) {
                    intent.putExtra("common_activity", "fragment_draw_color");
                    // position indexes the same array the grid shows; for example, tapping the
                    // second template sends 1.
                    intent.putExtra("common_draw_index", position);
                } else {
                    intent.putExtra("common_activity", "fragment_level");
                    intent.putExtra("image_id", pictures[position]);
                }
                startActivity(intent);
            }
        });
        return grid;
    }
}
