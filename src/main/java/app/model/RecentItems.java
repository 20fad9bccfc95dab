package app.model;

import java.util.LinkedList;

import app.game.Avatar;
import app.game.EjectType;
import app.game.Halo;
import app.game.Hat;
import app.game.ParticleType;
import app.game.Pet;

/**
 * The items the player last put on in the skin shop, newest first. An item put on again moves to
 * the front instead of being listed twice.
 */
public class RecentItems {

    private final LinkedList<Object> items = new LinkedList<>();

    public void addAvatar(Avatar avatar) {
        add(avatar);
    }

    public void addEjectSkin(EjectType ejectType) {
        add(ejectType);
    }

    public void addHat(Hat hat) {
        add(hat);
    }

    public void addParticle(ParticleType particle) {
        add(particle);
    }

    public void addHalo(Halo halo) {
        add(halo);
    }

    public void addPet(Pet pet) {
        add(pet);
    }

    public void addCommunityImage(PendingImage image) {
        add(image);
    }

    private synchronized void add(Object item) {
        items.remove(item);
        items.addFirst(item);
    }
}
