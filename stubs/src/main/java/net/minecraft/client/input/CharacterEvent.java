// Stand-in for Minecraft's CharacterEvent, written for this mod: a typed character (code point) with its modifiers.
package net.minecraft.client.input;

public record CharacterEvent(int codepoint, int modifiers) {
    public String codepointAsString() {
        return Character.toString(codepoint);
    }

    /** Chat accepts every printable character except the section sign and DEL. */
    public boolean isAllowedChatCharacter() {
        return codepoint != '\u00a7' && codepoint >= ' ' && codepoint != 127;
    }
}
