package software.torrozo.nebuluous_engine;

public interface AccountStatusListener {
}
