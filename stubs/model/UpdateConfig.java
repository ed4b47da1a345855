package model;

/**
 * Stand-in for UpdateConfig of the UpdateAppUtils library (served by no registry the build
 * uses): the one setting the app makes, whether the update is forced.
 */
public class UpdateConfig {

    private boolean force;

    public void setForce(boolean force) {
        this.force = force;
    }

    public boolean isForce() {
        return force;
    }
}
