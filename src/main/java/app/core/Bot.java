package app.core;

public class Bot {
}
