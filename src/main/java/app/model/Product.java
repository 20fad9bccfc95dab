package app.model;

public class Product {
}
