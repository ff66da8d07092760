package receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.game.window.TalkieService;

/**
 * Registered by TalkieService for configuration changes: after a rotation the screen size used to
 * place the overlay windows is read again.
 */
public final class ConfigChangeReceiver extends BroadcastReceiver {
    public final TalkieService service;

    /**
     * The number is the receiver's type; the service registers only this one (6).
     */
    public ConfigChangeReceiver(int type, TalkieService service) {
        // The type is not kept, so every instance only re-reads the screen size.
        this.service = service;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        service.updateScreenSize();
    }
}
