// Stand-in for the capture SDK's live scan settings (de.valvono): the flash modes the camera knows.
package de.valvono.provider.liveScan;

public interface DSLiveScanProvider {
    enum FlashMode {
        FLASH_OFF, FLASH_ON, FLASH_AUTO
    }
}
