package ch.landerel.ccorebtlib.messaging;

import ch.landerel.ccorebtlib.utils.Logger;

/**
 * The ccore response to a "start file transfer" request.
 */
public class StartFileTransferResponse extends MessageProtocolDecodable {

    /**
     * The ccore defined status of the request.
     */
    public int status;

    /**
     * The number of files.
     */
    public int numberOfFiles;

    /**
     * Constructor, initialize the data.
     * @param raw The raw data stream of the response.
     */
    public StartFileTransferResponse(byte[] raw) {
        super(raw);

        // Needs the header plus two body bytes: file count at offset 16 and status at offset 17.
        if (raw.length < 18) {
            Logger logger = Logger.Companion.getDefault();
            if (logger != null) {
                logger.error("StartFileTransferResponse", "Raw data too short for a start file transfer response.");
            }
            return;
        }

        // Both values are signed bytes, so values above 127 become negative.
        numberOfFiles = raw[MessageHeader.LENGTH];
        status = raw[17];
    }

    @Override
    public byte[] encoded() {
        return new byte[0];
    }

    public int getNumberOfFiles() {
        return numberOfFiles;
    }

    public int getStatus() {
        return status;
    }

}
