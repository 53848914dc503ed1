package unnamed;

import android.util.ArrayMap;

import com.pelsavia.im.chat.view.audio.AudioPlayingView;

import java.util.List;

/** Gets back the voice rows' waveforms by message fp, kept so a row rebinds with the same bars. */
public interface AudioPlayingMapListener {
    void onMapChanged(ArrayMap<String, List<AudioPlayingView.AudioBar>> arrayMap);
}
