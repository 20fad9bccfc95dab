package app.tasks2;

public class AchievementText {
}
