package drawables;

public class BackgroundResources {
}
