package common;

import android.content.Context;
import android.speech.tts.TextToSpeech;

/**
 * Speaks a text through the system TextToSpeech engine, as soon as the engine is ready.
 */
public class TtsSpeaker implements TextToSpeech.OnInitListener {
    private static TtsSpeaker last;

    private final TextToSpeech tts;
    private boolean ready;
    private String pending;

    public TtsSpeaker(Context context) {
        tts = new TextToSpeech(context.getApplicationContext(), this);
        last = this;
    }

    @Override
    public void onInit(int status) {
        ready = status == TextToSpeech.SUCCESS;
        if (ready && pending != null) {
            speak(pending);
            pending = null;
        }
    }

    public void speak(String text) {
        if (ready) {
            tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "TtsSpeaker");
        } else {
            pending = text;
        }
    }

    /**
     * Shuts the last engine down and starts a new one.
     */
    public static void reinitialize(Context context) {
        if (last != null) {
            last.tts.shutdown();
        }
        new TtsSpeaker(context);
    }
}
