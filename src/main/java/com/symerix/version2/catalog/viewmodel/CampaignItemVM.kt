/*
 * Wraps a Campaign as a catalog filter item whose form data is filed under the "campaigns" key.
 */
package com.symerix.version2.catalog.viewmodel

import com.symerix.version2.catalog.model.Campaign

class CampaignItemVM(campaign: Campaign) : CatalogItemVM {
    override val id = campaign.id
    override val name = campaign.label
    override val keyFormData = "campaigns"

    /**
     * The copy is rebuilt from id and name alone.
     */
    override fun copy(): CatalogItemVM {
        return CampaignItemVM(
            Campaign(id, name)
        )
    }
}
