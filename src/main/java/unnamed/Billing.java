package unnamed;

public class Billing {
}
