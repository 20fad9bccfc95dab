package app.model;

public class MailMessage {
}
