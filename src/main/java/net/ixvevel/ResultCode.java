package net.ixvevel;

public enum ResultCode {
}
