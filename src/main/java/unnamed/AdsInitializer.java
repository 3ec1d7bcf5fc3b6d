package unnamed;

/** Marks the application class that starts the ad SDKs. */
public interface AdsInitializer {
}
