package app.model;

public class Member {
}
