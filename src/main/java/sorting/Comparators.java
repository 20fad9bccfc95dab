package sorting;

public class Comparators {
}
