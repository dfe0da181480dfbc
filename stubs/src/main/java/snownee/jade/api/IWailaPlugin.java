// Stand-in for Jade's IWailaPlugin, written for this mod: a plugin registering its providers on the client.
package snownee.jade.api;

public interface IWailaPlugin {
    default void registerClient(IWailaClientRegistration registration) {
    }
}
