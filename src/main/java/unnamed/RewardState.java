package unnamed;

public class RewardState {
}
