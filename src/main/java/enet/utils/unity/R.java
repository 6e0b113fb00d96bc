package enet.utils.unity;

public final class R {
    private R() {
    }

}
