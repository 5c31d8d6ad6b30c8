package net.garrimex.config;

/**
 * Look of the chat messages and the file suffixes that open in the preview.
 */
public class SdkConfig {

    /**
     * Public and mutable: changes made here apply process-wide to later readers.
     */
    public static ChatStyle chatStyle = new ChatStyle();
    public static AttachmentConfig attachmentConfig = new AttachmentConfig();

    public static class ChatStyle {
        /**
         * Colors are "#RRGGBB" strings.
         */
        public String messageTextColor = "#333333";
        public String linkColor = "#1E6FD9";
    }

    public static class AttachmentConfig {
        // comma separated, matched with endsWith
        public String suffixes = ".png,.jpg,.jpeg,.gif,.mp4,.3gp,.mkv,.webm";
    }
}
