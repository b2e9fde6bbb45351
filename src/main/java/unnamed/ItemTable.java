package unnamed;

public class ItemTable {
}
