package goal;

public class GameGoal {
}
