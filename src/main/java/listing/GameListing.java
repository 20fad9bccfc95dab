package listing;

public class GameListing {
}
