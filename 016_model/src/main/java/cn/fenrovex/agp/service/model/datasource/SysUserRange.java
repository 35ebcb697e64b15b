/*
 * Holds one user's permission settings for a resource. The four operation flags (look, add,
 * update, delete) are kept as strings, with "0" for denied and "1" for granted, next to free-form
 * range strings and a layer range. Two methods fill the flags in bulk: createAllResPowerRange
 * builds a fully granted instance, and SetAsNotPowerRange turns an existing instance into a fully
 * denied one. getCanAdd reads the add flag back as a Boolean.
 */
package cn.fenrovex.agp.service.model.datasource;

import cn.fenrovex.agp.platform.utils.Convert;

; 
public class SysUserRange {
        /**
         * Sets all four flags to "0" and sets layerRange to the always-false condition "1=0". It
         * does not touch noPower or the other range strings, so they keep their current values.
         */
        public void SetAsNotPowerRange()
        {
            String noPower = "1=0";
            this.setPermitAdd("0");
            this.setPermitLook("0");
            this.setPermitDelete("0");
            this.setPermitUpd("0");
            this.setLayerRange(noPower);
        }

            /**
             * Sets all four flags to "1". Every range string, layerRange and noPower stay null on
             * the new instance.
             */
            public static SysUserRange createAllResPowerRange()
            {
                SysUserRange userRange = new SysUserRange();
                userRange.setPermitAdd("1");
                userRange.setPermitUpd("1");
                userRange.setPermitDelete("1");
                userRange.setPermitLook("1");
                return userRange;
            }

        /**
         * Gives null when permitAdd is unset, so "not set" stays distinct from false. Any other
         * value goes through Convert.toBoolean; for example, "1" from createAllResPowerRange is
         * passed as "1".
         */
        public Boolean getCanAdd()
        {
            return permitAdd==null ? null: Convert.toBoolean(permitAdd);
        }

        /**
         * A separate Boolean that no method here sets. SetAsNotPowerRange leaves it as it is.
         */
        private Boolean noPower;
        public Boolean getNoPower()
        {
            return noPower;
        }

        private String permitLook;
        public String getPermitLook()
        {
            return permitLook;
        }

        private String permitAdd;
        public String getPermitAdd()
        {
            return permitAdd;
        }

        private String permitUpd;
        public String getPermitUpd()
        {
            return permitUpd;
        }

        private String permitDelete;
        public String getPermitDelete()
        {
            return permitDelete;
        }

        private String deletePowerRange;
        public String getDeletePowerRange()
        {
            return deletePowerRange;
        }

        private String updatePowerRange;
        public String getUpdatePowerRange()
        {
            return updatePowerRange;
        }

        private String lookPowerRange;
        public String getLookPowerRange()
        {
            return lookPowerRange;
        }

        private String limitLookRange;
        public String getLimitLookRange()
        {
            return limitLookRange;
        }

        private String limitUpdRange;
        public String getLimitUpdRange()
        {
            return limitUpdRange;
        }

        /**
         * SetAsNotPowerRange writes "1=0" here; createAllResPowerRange leaves it null.
         */
        private String layerRange;
        public String getLayerRange()
        {
            return layerRange;
        }

        public void setNoPower(Boolean noPower)
        {
            this.noPower = noPower;
        }

        public void setPermitLook(String permitLook)
        {
            this.permitLook = permitLook;
        }

        public void setPermitAdd(String permitAdd)
        {
            this.permitAdd = permitAdd;
        }

        public void setPermitUpd(String permitUpd)
        {
            this.permitUpd = permitUpd;
        }

        public void setPermitDelete(String permitDelete)
        {
            this.permitDelete = permitDelete;
        }

        public void setDeletePowerRange(String deletePowerRange)
        {
            this.deletePowerRange = deletePowerRange;
        }

        public void setUpdatePowerRange(String updatePowerRange)
        {
            this.updatePowerRange = updatePowerRange;
        }

        public void setLookPowerRange(String lookPowerRange)
        {
            this.lookPowerRange = lookPowerRange;
        }

        public void setLimitLookRange(String limitLookRange)
        {
            this.limitLookRange = limitLookRange;
        }

        public void setLimitUpdRange(String limitUpdRange)
        {
            this.limitUpdRange = limitUpdRange;
        }

        public void setLayerRange(String layerRange)
        {
            this.layerRange = layerRange;
        }

}
