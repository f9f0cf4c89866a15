package learn.draw.free.game;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.qb.ad.sdk.R;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import learn.draw.free.activity.FullScreenActivity;

/**
 * My works: the saved paintings, newest first, or a word when there are none. Tapping one opens
 * its preview.
 */
public class WorkListFragment extends Fragment {
    private GridView grid;

    public static WorkListFragment newInstance() {
        return new WorkListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_work_list, container, false);
        grid = view.findViewById(R.id.work_grid);
        grid.setEmptyView(view.findViewById(R.id.empty_text));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File work = (File) parent.getItemAtPosition(position);
                FullScreenActivity.startImageChange(getContext(), work.getName());
            }
        });
        return view;
    }

    /**
     * Reads the works folder on each resume, so a painting saved meanwhile is listed. File names
     * are save times of equal length, so the reverse name order is newest first.
     */
    @Override
    public void onResume() {
        super.onResume();
        File[] works = DrawColorFragment.worksDir(getContext()).listFiles();
        Arrays.sort(works, Collections.<File>reverseOrder());
        grid.setAdapter(new ArrayAdapter<File>(getContext(), 0, works) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView image = convertView == null ? new ImageView(parent.getContext()) : (ImageView) convertView;
                image.setAdjustViewBounds(true);
                image.setImageBitmap(BitmapFactory.decodeFile(getItem(position).getPath()));
                return image;
            }
        });
    }
}
