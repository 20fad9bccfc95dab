package app.model;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.game.Avatar;
import app.game.EjectType;
import app.game.Halo;
import app.game.Hat;
import app.game.ParticleType;
import app.game.Pet;
import software.torrozo.nebulous.R;

/**
 * Tells the player of each item that single play has just unlocked, in the notification popup the
 * achievements use: the NEW title over the item's own picture (its toString names the drawable).
 */
public class UnlockNotifier {

    private final Activity activity;

    public UnlockNotifier(Activity activity) {
        this.activity = activity;
    }

    public void notifyAvatar(Avatar avatar) {
        show(avatar);
    }

    public void notifyEjectSkin(EjectType ejectType) {
        show(ejectType);
    }

    public void notifyHat(Hat hat) {
        show(hat);
    }

    public void notifyParticle(ParticleType particle) {
        show(particle);
    }

    public void notifyHalo(Halo halo) {
        show(halo);
    }

    public void notifyPet(Pet pet) {
        show(pet);
    }

    private void show(Object item) {
        View view = activity.getLayoutInflater().inflate(R.layout.notification_view, null);
        ((TextView) view.findViewById(R.id.tvNotificationTitle)).setText(R.string.NEW);
        view.findViewById(R.id.tvNotificationDescription).setVisibility(View.GONE);
        ((ImageView) view.findViewById(R.id.ivNotificationIcon)).setImageResource(
                activity.getResources().getIdentifier(item.toString(), "drawable", activity.getPackageName()));

        Toast toast = new Toast(activity);
        toast.setView(view);
        toast.setGravity(Gravity.TOP, 0, 0);
        toast.show();
    }
}
