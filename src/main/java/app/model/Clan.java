package app.model;

public class Clan {
}
