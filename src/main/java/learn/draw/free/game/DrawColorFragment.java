/*
 * Hosts the drawing board. newInstance stores a template index, and onCreateView loads that
 * template into the PaintView and makes each swatch child set the paint colour. onViewCreated then
 * hooks the host's save button to save(), which writes the painting as a PNG into a folder under
 * the app's internal files that the preview fragment also reads.
 */
package learn.draw.free.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.qb.ad.sdk.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import learn.draw.free.view.PaintView;

/**
 * The drawing board: the template picture of the given index, painted over by finger in the colour
 * of the last swatch tapped. The host's saveView, where it has one, saves the painting to the
 * works folder.
 */
public class DrawColorFragment extends Fragment {
    /**
     * Indexed by the common_draw_index argument; an index outside 0 to 2 throws when the view is
     * created.
     */
    public static final int[] TEMPLATES = {R.drawable.template_1, R.drawable.template_2, R.drawable.template_3};
    private PaintView paintView;

    public static DrawColorFragment newInstance(int index) {
        DrawColorFragment fragment = new DrawColorFragment();
        Bundle args = new Bundle();
        args.putInt("common_draw_index", index);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The folder of the saved works, one PNG each, named by the time of saving.
     */
    static File worksDir(Context context) {
        File dir = new File(context.getFilesDir(), "works");
        // Made on every call so callers can write or read straight away; an existing folder is
        // left as it is.
        dir.mkdirs();
        return dir;
    }

    private void save() {
        // Named by System.currentTimeMillis, so later saves get larger names; two saves within one
        // millisecond write the same file.
        File file = new File(worksDir(getContext()), System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            paintView.toBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
            // The toast runs after compress whatever it returns; only an IOException from opening
            // or writing the stream skips it.
            Toast.makeText(getContext(), "已保存到我的作品", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_draw_color, container, false);
        paintView = view.findViewById(R.id.paint_view);
        paintView.setImageResource(TEMPLATES[getArguments().getInt("common_draw_index")]);
        ViewGroup swatches = view.findViewById(R.id.swatches);
        for (int i = 0; i < swatches.getChildCount(); i++) {
            swatches.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each swatch's colour is read from its background, which must be a
                    // ColorDrawable or the cast throws.
                    paintView.setColor(((ColorDrawable) v.getBackground()).getColor());
                }
            });
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // FullScreenActivity has no saveView.
        View saveView = getActivity().findViewById(R.id.saveView);
        if (saveView != null) {
            saveView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    save();
                }
            });
        }
    }
}
