package unnamed;

/**
 * Made once by each SharkCanvas, which keeps no reference to it; nothing asks more of it.
 */
public class Bootstrap {
}
