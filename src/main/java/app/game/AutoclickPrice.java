package app.game;

public class AutoclickPrice {
}
