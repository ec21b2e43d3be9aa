package talvator.datasync;

public class TypeAdapterRegistry {
}
