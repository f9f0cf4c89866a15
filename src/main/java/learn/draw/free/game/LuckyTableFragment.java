/*
 * Runs one round of a piece-placing puzzle. onCreate reads the arguments and registers on
 * EventBus. onViewCreated binds the views and builds the board: a TileDrawer draws the target
 * board into the dish image, and PieceSplitter cuts the picture into level×level pieces, which are
 * scattered as PieceViews. It then starts a one-second clock and looping music. EventBus events
 * drive play: a Point is passed to the TileDrawer to judge a drop, an IndexHolder hides a placed
 * piece and raises the completion percent, and a FinishModel shows the result. onStop and onStart
 * pause and resume the music; onDestroy unregisters and frees the bitmaps, player and timer.
 */
package learn.draw.free.game;

import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.qb.ad.sdk.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import learn.draw.free.MyApp;
import learn.draw.free.event.EmptyModel;
import learn.draw.free.event.FinishModel;
import learn.draw.free.event.IndexHolder;
import learn.draw.free.event.Point;
import learn.draw.free.piece.Piece;
import learn.draw.free.piece.PieceSplitter;
import learn.draw.free.util.AppPrefs;
import learn.draw.free.util.ScreenUtil;
import learn.draw.free.util.ShuffleUtil;
import learn.draw.free.util.TileDrawer;
import learn.draw.free.util.TimeFormat;
import learn.draw.free.view.PieceView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A simple {@link Fragment} subclass.
 */
public class LuckyTableFragment extends Fragment {
    private String imagePath;
    /**
     * level is the number of pieces per side, so a round has level*level pieces; a non-zero
     * tableType selects the built-in picture over imagePath.
     */
    private int level, tableType;
    /**
     * These defaults are replaced in onCreate before any view uses them.
     */
    private int boardHeight = 300;
    private int boardWidth = 300;
    private List<Piece> pieces;
    /**
     * Keyed by piece index (level*row + column), so an IndexHolder index finds its view directly.
     */
    private HashMap<Integer, View> pieceViews = new HashMap<>();
    private FrameLayout imageContainer;
    private ImageView dishImage;
    private TextView timeText;
    private TextView hiddenText;
    private TextView completionText;
    private View resultContainer;
    private View successBack;
    private TextView successContent;
    private View backSuccess;
    private Timer timer;
    /**
     * Changed only on the UI thread by the timer's posted runnable, and read there by showResult.
     */
    long elapsedSeconds = 0;
    /**
     * Counts IndexHolder events and is the numerator of the completion percent.
     */
    int completedCount;
    private View backToolbar;
    private Bitmap sourceBitmap;
    private TileDrawer tileDrawer;
    private MediaPlayer mediaPlayer;
    /**
     * Set only when onStop paused a playing player, so onStart does not start a player that is
     * still preparing.
     */
    private boolean musicPausedOnStop;

    private void playBackgroundMusic() {
        mediaPlayer = new MediaPlayer();
        AssetFileDescriptor assetFileDescriptor = null;
        try {
            assetFileDescriptor = getActivity().getAssets().openFd("beijing.ogg");
            mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
            mediaPlayer.setLooping(true);
            // Preparation is asynchronous; playback starts only in the prepared callback.
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Preparation can finish after the fragment has left its activity; starting
                    // then would play sound for a screen that is gone.
                    if (LuckyTableFragment.this.getActivity() == null || !LuckyTableFragment.this.isAdded()) {
                        return;
                    }
                    if (mp == null || mp.isPlaying()) {
                        return;
                    }
                    mp.start();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The descriptor has already been handed to setDataSource, so it is closed here
            // whether or not setup succeeded.
            if (assetFileDescriptor != null) {
                try {
                    assetFileDescriptor.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void bindViews(View view) {
        imageContainer = view.findViewById(R.id.image_container);
        backToolbar = view.findViewById(R.id.ic_back_toolbar);
        hiddenText = view.findViewById(R.id.nadu);
        timeText = view.findViewById(R.id.time);
        dishImage = view.findViewById(R.id.dish);
        successBack = view.findViewById(R.id.success_back);
        resultContainer = view.findViewById(R.id.result_container);
        successContent = view.findViewById(R.id.success_content);
        completionText = view.findViewById(R.id.wanchengdu);
        backSuccess = view.findViewById(R.id.back_success);
        backSuccess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        // The dish is sized to the same square as the board the pieces are cut for.
        dishImage.getLayoutParams().width = boardWidth;
        dishImage.getLayoutParams().height = boardHeight;
        backToolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        // The counters start at zero time and 0%, matching elapsedSeconds and completedCount.
        hiddenText.setVisibility(View.GONE);
        timeText.setText(getString(R.string.time) + " " + "00:00:00");
        completionText.setText(getString(R.string.completion) + " " + "0%");
        successBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    private void buildBoard() {
        imageContainer.removeAllViews();
        pieceViews.clear();
        // A non-zero tableType wins even when a path is also supplied; if both are absent,
        // sourceBitmap keeps its previous value.
        if (tableType != 0) {
            sourceBitmap = BitmapUtils.decodeSampledBitmap(getResources(), tableType, boardWidth, boardHeight);
        } else if (imagePath != null) {
            sourceBitmap = BitmapFactory.decodeFile(imagePath);
        }
        tileDrawer = new TileDrawer(level);
        tileDrawer.drawBoard(sourceBitmap, dishImage);
        int width = boardWidth;
        // The board is square (onCreate sets both sides equal), so boardWidth serves as the height
        // too.
        int height = boardWidth;
        Bitmap bitmap = BitmapUtils.scaleBitmap(sourceBitmap, width, height);
        pieces = PieceSplitter.split(bitmap, level, width, height);
        // The split pieces are new bitmaps, so the scaled copy is no longer needed.
        bitmap.recycle();
        // Each view is a quarter larger than a piece bitmap; for example, a 780 board at level 3
        // gives 260 px pieces and 325 px views.
        int pieceWidth = (int) (pieces.get(0).bitmap.getWidth() * 1.25f);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(pieceWidth, pieceWidth);
        layoutParams.setMargins(0, 0, (int) (0.3f * pieceWidth), 0);
        for (int i = 0; i < level; i++) {
            for (int j = 0; j < level; j++) {
                PieceView pieceView = new PieceView(getContext());
                pieceView.setLayoutParams(layoutParams);
                pieceView.setScaleType(ImageView.ScaleType.FIT_XY);
                // Row-major index: at level 3, row 1, column 2 is piece 5, the same index
                // IndexHolder events carry.
                pieceView.setImageBitmap(pieces.get(level * i + j).bitmap);
                pieceView.setIndex(level * i + j);
                // x is random in [0, screen width - view size), so each view starts fully on
                // screen horizontally.
                pieceView.setX(new Random().nextInt(ScreenUtil.getScreenWidth(getContext()) - pieceWidth));
                int screenHeight = ScreenUtil.getScreenHeight(getContext());
                // y is random from a quarter of the screen height down across half of the
                // remaining space, keeping pieces in the middle band.
                pieceView.setY(new Random().nextInt((screenHeight - pieceWidth) / 2) + (screenHeight / 4));
                pieceViews.put(pieceView.getIndex(), pieceView);
            }
        }
        // Positions are already random, so the shuffle only sets the stacking order; a later view
        // is drawn over earlier ones.
        int[] index = ShuffleUtil.shuffledIndices(level * level);
        if (imageContainer != null) {
            for (int i : index) {
                // All views share one LayoutParams instance, so they all get the same size and
                // margin.
                imageContainer.addView(pieceViews.get(i), layoutParams);
            }
        }
    }

    public static LuckyTableFragment newInstance(int currentTable, String imgPath, int level) {
        LuckyTableFragment fragment = new LuckyTableFragment();
        Bundle args = new Bundle();
        args.putInt("lucky_table_type", currentTable);
        args.putString("lucky_table_path", imgPath);
        // These keys must match the ones onCreate reads back.
        args.putInt("levle", level);
        fragment.setArguments(args);
        return fragment;
    }

    private void showResult() {
        imageContainer.setVisibility(View.GONE);
        // Cancelling here freezes elapsedSeconds at the value shown in the result.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        String time = getString(R.string.time) + " " + TimeFormat.format(elapsedSeconds);
        successContent.setText(time);
        resultContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            tableType = getArguments().getInt("lucky_table_type");
            imagePath = getArguments().getString("lucky_table_path");
            level = getArguments().getInt("levle");
        }
        // Square board 300 px narrower than the screen, e.g. 1080 px wide gives 780×780.
        boardWidth = boardHeight = ScreenUtil.getScreenWidth(MyApp.context) - 300;
        // The check avoids registering twice, which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_blank, container, false);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        // Piece bitmaps and the source are recycled here, after the views that show them are gone
        // with the fragment.
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
        }
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Leaving before the result shows must stop the clock too.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (tileDrawer!=null) tileDrawer.release();

        if (pieces != null) {
            for (int i = 0; i < pieces.size(); i++) {
                pieces.get(i).recycle();
            }
            pieces.clear();
            pieces = null;
        }
        System.gc();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EmptyModel emptyModel) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FinishModel finishModel) {
        completionText.setText(getString(R.string.completion) + " " + "100%");
        // The 100% text stays visible for 500 ms before the board is swapped for the result.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The delayed runnable can fire after the fragment is detached, when views and
                // getString are no longer usable.
                if (getActivity() == null || !isAdded()) return;
                showResult();
            }
        }, 500);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(IndexHolder holder) {
        // An effectId of 0 means no placement sound is played.
        if (AppPrefs.getInstance(getContext()).effectId != 0) {
            AppPrefs.getInstance(getContext()).playEffect(AppPrefs.getInstance(getContext()).effectId);
        }
        completedCount++;
        int index = holder.getIndex();
        PieceView pieceView = (PieceView) pieceViews.get(index);
        if (pieceView != null) {
            pieceView.setVisibility(View.GONE);
        }
        if (completionText != null) {
            // Integer division truncates: 4 of 9 pieces gives 400 / 9 = 44%, and the final piece
            // gives exactly 100.
            int percent = completedCount * 100 / (level * level);
            String completion = getString(R.string.completion);
            completionText.setText(completion + " " + percent + "%");
        }
    }

    /**
     * With no thread mode, EventBus runs this on the thread that posted the Point.
     */
    @Subscribe
    public void onJudgeView(Point point) {
        if (point == null) {
            return;
        }
        // Forwards the drop position and piece index to the TileDrawer created in buildBoard.
        tileDrawer.judge(point.x, point.y, point.index);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only music that onStop paused is started again; a player still preparing is left alone.
        if (mediaPlayer != null && musicPausedOnStop) {
            musicPausedOnStop = false;
            mediaPlayer.start();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only a playing player is paused and flagged, so onStart resumes exactly what was
        // interrupted.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            musicPausedOnStop = true;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        buildBoard();
        // The null check keeps an already running clock from being replaced and reset.
        if (timer == null) {
            elapsedSeconds = 0;
            timer = new Timer();
            // The first tick comes one second after the view is created, then one every second.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Timer ticks run on a background thread and may outlive the activity, so
                    // updates are posted to the UI thread only while attached.
                    if (getActivity() == null || !isAdded()) {
                        return;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (timeText != null) {
                                elapsedSeconds++;
                                timeText.setText(getString(R.string.time) + " " + TimeFormat.format(elapsedSeconds));
                            }
                        }
                    });
                }
            }, 1000, 1000);
        }
        playBackgroundMusic();
    }

}
