/*
 * Writes a batch of server keys in one transaction. Each key is matched to a stored Key by OTA id
 * or external id, overwritten, linked to a Vehicle by VIN, saved, and then given its virtual keys.
 * Keys missing from the batch are left untouched.
 */
package com.callebex.sdk.database.service;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.callebex.sdk.api.dto.response.SdkKey;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.Vehicle;
import com.callebex.sdk.database.VirtualKey;
import com.callebex.sdk.database.finder.VirtualKeyFinder;
import java.util.List;

/** Stores the keys the key server sends: the key, its vehicle and its virtual keys. */
public class ApiKeyService {
    public void save(List<SdkKey> keys) {
        ActiveAndroid.beginTransaction();
        // If any step throws, endTransaction runs without setTransactionSuccessful and the whole
        // batch is rolled back.
        try {
            for (SdkKey sdkKey : keys) {
                Key key = VirtualKeyFinder.findKey(sdkKey.otaId, sdkKey.extId);
                if (key == null) key = new Key();
                key.setOtaId(sdkKey.otaId);
                key.setExtId(sdkKey.extId);
                key.setEnabled(sdkKey.enabled);
                // A null VIN keeps the key's current vehicle; a new VIN creates and saves a
                // Vehicle first so that the key can link to it.
                if (sdkKey.vin != null) {
                    Vehicle vehicle = new Select().from(Vehicle.class).where("Vin = ?", sdkKey.vin).executeSingle();
                    if (vehicle == null) {
                        vehicle = new Vehicle();
                        vehicle.setVin(sdkKey.vin);
                        vehicle.save();
                    }
                    key.setVehicle(vehicle);
                }
                // Saved before the virtual keys so that key.getId is set for the delete and for
                // their link.
                key.save();
                if (sdkKey.mainToken != null) {
                    // Old main rows are deleted so exactly one main virtual key remains; a null
                    // mainToken keeps the stored one.
                    new Delete().from(VirtualKey.class).where("Key = ? AND Main = ?", key.getId(), true).execute();
                    new VirtualKey(key, sdkKey.mainToken, true).save();
                }
                // Tokens are appended, not replaced; a token sent again is stored as another row.
                for (String token : sdkKey.tokens) new VirtualKey(key, token, false).save();
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }
}
