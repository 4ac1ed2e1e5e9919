/*
 * Card deletion reply adding nothing to the shared ServerResponse fields.
 */
package com.bridera.laundry.entity.response;

import com.bridera.laundry.entity.ServerResponse;

public class DeleteCardResponse extends ServerResponse {
}
