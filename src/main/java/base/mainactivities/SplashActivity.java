package base.mainactivities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import base.databaseoperations.InitializeAppDb;

import com.eurosofttech.kingscars.R;

/**
 * Launcher: syncs with the dispatch service through InitializeAppDb, which then opens the next
 * screen. A Retry/Exit dialog that InitializeAppDb parks here while the screen is in the
 * background is shown when the screen comes back.
 */
public class SplashActivity extends AppCompatActivity {

    /**
     * True from onPause until onResume. While it is true, a Retry/Exit dialog waits in the pending
     * fields instead of showing.
     */
    public boolean isAcitvityInBackgroud = false;
    public boolean isDialogueInPending = false;
    public String pendingTitle = "";
    public String pendingMessage = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        new InitializeAppDb(this, true).execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isAcitvityInBackgroud = false;
        if (isDialogueInPending) {
            // Cleared before showing, so a later resume doesn't show the same dialog again.
            isDialogueInPending = false;
            // This instance only shows the dialog. execute() isn't called, so no second sync
            // starts.
            new InitializeAppDb(this, true).showDialogue(pendingTitle, pendingMessage);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isAcitvityInBackgroud = true;
    }
}
